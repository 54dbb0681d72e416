package com.alvovel.MotDViewer;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * HyperlinkListener for the motd frame manager
 * - Tries to open the link under Windows and (if failed) under Linux
 * - If it was not possible to open the link an exception is opened
 *
 */

public class MotDHyperlinkListener implements HyperlinkListener{
	private MotD motd;

    /**
     * Give the listener the reference of the motd main class
     *
	 * @param motd The main class
	 */
	protected void setMotD( MotD motd ) {
		this.motd = motd;
	}

    /**
     * Open the link when the mouse is clicked (when the link is activated)
	 * Tries it under Windows and (if failed) under Linux
	 * If it was not possible to open the link an exception is opened
	 */
	public void hyperlinkUpdate( HyperlinkEvent e ) {
		Runtime rt = Runtime.getRuntime();
		if( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED ) {
			try {
				System.out.print( "Open link under Windows... " );
				rt.exec( new String[] { "rundll32", "url.dll,FileProtocolHandler", e.getDescription() } );
				System.out.println( "ok" );
			} catch( Exception w ) {
				System.err.println( "failed (" + w + ")" );
				try {
					System.out.print( "Open link under Linux... " );
					rt.exec( new String[] { "xdg-open", e.getDescription() } );
					System.out.println( "ok" );
				} catch( Exception l ) {
					System.err.println( "failed (" + l + ")" );
					motd.showException( "It was not possible to open the following link", "Your system is not completly supported so it was not possible to open the following link\n" + e.getDescription() );
				}
			}
		}
	}
}
