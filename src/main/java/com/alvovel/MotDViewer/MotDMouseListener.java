package com.alvovel.MotDViewer;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;

/**
 * MouseListener to handle mouse clicks on linked labels
 * If an artwork is clicked a browser opens
 *
 */

public class MotDMouseListener implements MouseListener{
	private JLabel label;
	private MotDHyperlinkListener hyperlinkListener;
	private String link;

    /**
     * Constructor for the MotDMouseListener class
     *
	 * @param label JLabel which content is linked
     * @param link Link to URL
	 * @param hypListener Hyperlinklistener for this class
	 */

	public MotDMouseListener( JLabel label, String link, MotDHyperlinkListener hypListener ) {
		this.label = label;
		this.hyperlinkListener = hypListener;
		this.link = link;
		this.label.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
	}

    /**
     * MouseListener method with no effect
	 */

	public void mousePressed( MouseEvent e ) { }

    /**
     * MouseListener method with no effect
	 */

	public void mouseEntered( MouseEvent e ) { }

    /**
	 * Handle click
	 * HyperlinkEvent will be created
	 * 
	 */

	public void mouseClicked( MouseEvent e ) {
		try {
			hyperlinkListener.hyperlinkUpdate( new HyperlinkEvent( this, HyperlinkEvent.EventType.ACTIVATED, new URL( link ), link ) );
		} catch( MalformedURLException MURLE ) { } //Labels use hardcoded links, so this should never happen
	}

    /**
     * MouseListener method with no effect
	 */

	public void mouseExited( MouseEvent e ) { }

    /**
     * MouseListener method with no effect
	 */

	public void mouseReleased( MouseEvent e ) { }

}
