package com.alvovel.MotDViewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JProgressBar;

import org.junit.Test;

public class UpdateTest {

	@Test
	public void copyWritesEveryByte() throws Exception {
		byte[] data = new byte[1234];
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
			MotD.waitForPort( held.getLocalPort(), 1 );
			fail( "the port is held" );
		} catch( IOException e ) {
		}
		held.close();
		MotD.waitForPort( held.getLocalPort(), 1 );
	}

	@Test
	public void updaterWithoutArgumentsPrintsTheUsage() throws Exception {
		Process p = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "-cp", System.getProperty( "java.class.path" ), "Updater" ).start();
		String err = new String( p.getErrorStream().readAllBytes() );
		assertEquals( 255, p.waitFor() );
		assertTrue( err, err.contains( "Missing arguments" ) );
	}

}
