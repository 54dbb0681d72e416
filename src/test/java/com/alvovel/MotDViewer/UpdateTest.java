/*
 * Checks the viewer's static helpers for copying a stream to a file and for waiting on a port. It
 * then runs the Updater class in a separate JVM, once with no arguments and once against a
 * loopback server that sends a chunked download, and expects the viewer file restored from its
 * backup.
 */
package com.alvovel.MotDViewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JProgressBar;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class UpdateTest {

	@Test
	public void copyWritesEveryByte() throws Exception {
		byte[] data = new byte[1234];
		// The cast wraps i past 127, so the 1234 bytes cycle through all byte values.
		for( int i = 0; i < data.length; i++ )
			data[ i ] = (byte) i;
		File destination = File.createTempFile( "copy", ".bin" );
		destination.deleteOnExit();
		MotD.copy( new ByteArrayInputStream( data ), destination, new JProgressBar() );
		assertArrayEquals( data, Files.readAllBytes( destination.toPath() ) );
	}

	@Test
	public void waitForPortThrowsOnlyWhileThePortIsHeld() throws Exception {
		ServerSocket held = new ServerSocket( 0 );
		try {
			// While the port is held, waitForPort must throw IOException; after the close the same
			// call must return.
			MotD.waitForPort( held.getLocalPort(), 1 );
			fail( "the port is held" );
		} catch( IOException e ) {
		}
		held.close();
		MotD.waitForPort( held.getLocalPort(), 1 );
	}

	@Test
	public void updaterWithoutArgumentsPrintsTheUsage() throws Exception {
		// Uses the same java executable and class path as this test, naming the Updater class with
		// no arguments.
		Process p = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "-cp", System.getProperty( "java.class.path" ), "Updater" ).start();
		String err = new String( p.getErrorStream().readAllBytes() );
		assertEquals( 255, p.waitFor() );
		assertTrue( err, err.contains( "Missing arguments" ) );
	}

	@Test
	public void updaterEndsAChunkedDownloadAndRestoresTheBackupWhenTheNewViewerFails() throws Exception {
		CountDownLatch served = new CountDownLatch( 1 );
		HttpServer site = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		site.createContext( "/", exchange -> {
			// Length 0 makes the server send the 1234 zero bytes chunked, with no Content-Length.
			exchange.sendResponseHeaders( 200, 0 );
			exchange.getResponseBody().write( new byte[ 1234 ] );
			exchange.close();
			served.countDown();
		} );
		site.start();
		File viewer = File.createTempFile( "viewer", ".jar" );
		File backup = new File( viewer.getPath() + ".backup" );
		Files.write( viewer.toPath(), "old viewer".getBytes() );
		// Closing the socket leaves the Updater a port with no listener.
		ServerSocket free = new ServerSocket( 0 );
		free.close();
		Process p = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "-cp", System.getProperty( "java.class.path" ), "Updater", "http://127.0.0.1:" + site.getAddress().getPort() + "/new.jar", viewer.getPath(), "" + free.getLocalPort() ).start();
		assertTrue( served.await( 20, TimeUnit.SECONDS ) );
		// Polls every 100 ms for up to 20 s until the backup is gone and the viewer is back to the
		// ten bytes of "old viewer".
		for( int i = 0; i < 200 && ( backup.exists() || viewer.length() != 10 ); i++ )
			Thread.sleep( 100 );
		p.destroy();
		site.stop( 0 );
		String restored = new String( Files.readAllBytes( viewer.toPath() ) );
		viewer.delete();
		// delete returns false here only if no backup file is left.
		assertFalse( backup.delete() );
		assertEquals( "old viewer", restored );
	}

}
