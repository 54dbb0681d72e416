/*
 * Starts one viewer for the whole class against a loopback HTTP server that answers from the
 * shared pages map. The tests then drive the viewer through its public methods and tray menu. They
 * check the tray tooltip, the MotD window and a private status map read by reflection. All tests
 * share the pages map, the single viewer and its tray icon, so each test puts the pages it needs
 * before reading, and any test that opens the window hides it again.
 */
package com.alvovel.MotDViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewer as main() builds it (with silent and rzadmin), on the desktop's tray,
 * reading its sites from a loopback server reached through the JVM's proxy setting
 */

public class MotDTest {
	/**
	 * Maps a request path to the page text; a path with no entry gets an empty 404.
	 */
	private static final Map<String, String> pages = new HashMap<String, String>();
	private static final String filler = "\nThe computer rooms are open Monday to Friday from 8:00 to 20:00.\nPrinting quotas have been reset for all students.\nPlease report problems with the lab machines to the help desk.\nThe answers to common questions are on the info pages.\n";
	private static MotD motd;
	private static TrayIcon trayIcon;

	@BeforeClass
	public static void startViewer() throws Exception {
		HttpServer site = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		site.createContext( "/", exchange -> {
			// Through a proxy the request URI carries the target host, so only its path is used as
			// the key.
			String page = pages.get( exchange.getRequestURI().getPath() );
			byte[] body = page == null ? new byte[0] : page.getBytes( "UTF-8" );
			// -1 tells the server that no body follows, so an unknown path ends with an empty 404.
			exchange.sendResponseHeaders( page == null ? 404 : 200, body.length == 0 ? -1 : body.length );
			exchange.getResponseBody().write( body );
			exchange.close();
		} );
		site.start();
		// Every plain HTTP request of this JVM, whatever its host, goes to the loopback server.
		System.setProperty( "http.proxyHost", "127.0.0.1" );
		System.setProperty( "http.proxyPort", "" + site.getAddress().getPort() );
		motd = new MotD( new Properties( new String[] { "silent", "rzadmin" } ) );
		trayIcon = SystemTray.getSystemTray().getTrayIcons()[ 0 ];
	}

	private static void serveMotD( String pre ) {
		pages.put( "/~info/motd/", "<html><body>\n<pre>" + pre + "</pre>\n</body></html>\n" );
	}

	/**
	 * Reads the viewer's private iconStatus map by reflection and reports whether any entry holds
	 * newMotd.
	 */
	private static boolean newMotdStatus() throws Exception {
		Field iconStatus = MotD.class.getDeclaredField( "iconStatus" );
		iconStatus.setAccessible( true );
		return ( (Map<?, ?>) iconStatus.get( motd ) ).containsValue( MotD.IconStatus.newMotd );
	}

	private static JTextPane motdWindowPane() {
		// The window's first content component is a scroll pane whose view is the text pane.
		JScrollPane scrollPane = (JScrollPane) motd.getFrameManager().motd.getContentPane().getComponent( 0 );
		return (JTextPane) scrollPane.getViewport().getView();
	}

	@Test
	public void trayMenuFollowsTheOptions() {
		List<String> labels = new ArrayList<String>();
		for( int i = 0; i < trayIcon.getPopupMenu().getItemCount(); i++ )
			labels.add( trayIcon.getPopupMenu().getItem( i ).getLabel() );
		// Each "-" is a separator's label; the expected list is for the silent and rzadmin options
		// given at start-up.
		assertEquals( Arrays.asList( "Show MotD", "-", "Info", "Update", "-", "Beta Update", "-", "Exit" ), labels );
	}

	@Test( expected = AlreadyStartedException.class )
	public void secondStartIsRefused() throws Exception {
		// The viewer built in startViewer is still running, so a second construction must throw.
		new MotD( new Properties( new String[] { "silent" } ) );
	}

	@Test
	public void readsNewShortAndUnreachableMotD() throws Exception {
		serveMotD( "<b>Exam dates</b>" + filler );
		motd.readStream();
		assertEquals( "Exam dates", motd.getHeadline() );
		assertTrue( motd.getValue().startsWith( "<b>Exam dates</b><br>\nThe computer rooms" ) );
		assertTrue( newMotdStatus() );
		assertTrue( trayIcon.getToolTip().contains( "New message of the day is available" ) );
		assertTrue( trayIcon.getToolTip().contains( "Last update: " ) );

		// A one-line message without the filler must leave no newMotd status.
		serveMotD( "<b>Short</b> note\n" );
		motd.readStream();
		assertFalse( newMotdStatus() );

		String proxyPort = System.getProperty( "http.proxyPort" );
		// Binding port 0 and closing the socket yields a port with no listener, so the next read
		// fails to connect; the real port is restored right after so later tests reach the site.
		ServerSocket closed = new ServerSocket( 0 );
		closed.close();
		System.setProperty( "http.proxyPort", "" + closed.getLocalPort() );
		motd.readStream();
		System.setProperty( "http.proxyPort", proxyPort );
		assertTrue( trayIcon.getToolTip().contains( "Update Failed: " ) );
		// The failed read keeps the text from the last successful one.
		assertEquals( "<b>Short</b> note<br>\n", motd.getValue() );
	}

	@Test
	public void showMotDOpensTheWindowAndClearsTheNews() throws Exception {
		serveMotD( "<b>Library hours</b>" + filler );
		motd.readStream();
		// Calls the first menu item's listener directly, as a click on Show MotD would.
		trayIcon.getPopupMenu().getItem( 0 ).getActionListeners()[ 0 ].actionPerformed( new ActionEvent( this, 0, null ) );
		assertTrue( motd.getFrameManager().motd.isVisible() );
		assertTrue( motdWindowPane().getText().contains( "Library hours" ) );
		assertFalse( newMotdStatus() );
		assertFalse( trayIcon.getToolTip().contains( "New message of the day is available" ) );
		motd.getFrameManager().motd.setVisible( false );
	}

	@Test
	public void importantMotDOpensTheWindowWithTheNewText() {
		serveMotD( "<b>Important: lab closed on Friday</b>" + filler );
		// The test expects readStream itself to open the window for a headline starting with
		// Important.
		motd.readStream();
		assertTrue( motd.getFrameManager().motd.isVisible() );
		assertTrue( motdWindowPane().getText().contains( "lab closed on Friday" ) );
		motd.getFrameManager().motd.setVisible( false );
	}

	@Test
	public void linksInTheMotDWindowGoToTheViewersListener() {
		assertTrue( Arrays.asList( motdWindowPane().getHyperlinkListeners() ).contains( motd.getHyperlinkListener() ) );
	}

	@Test
	public void versionChecksFlagNewerVersions() {
		pages.put( "/~info/motd/viewer/motdViewer.version", "0.3\n" );
		pages.put( "/MotDViewer/version", "0.31\n" );
		motd.checkVersion();
		assertEquals( 0.3, MotD.newestVersion, 0 );
		assertTrue( trayIcon.getToolTip().contains( "New version is available" ) );

		// Clears the status that the stable check set before checking the beta file.
		motd.removeIconStatus( MotD.IconStatus.newVersion );
		motd.checkBetaVersion();
		assertEquals( 0.31, MotD.betaVersion, 0 );
		assertTrue( trayIcon.getToolTip().contains( "New beta version is available" ) );
	}

}
