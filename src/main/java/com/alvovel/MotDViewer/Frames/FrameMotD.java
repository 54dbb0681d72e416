package com.alvovel.MotDViewer.Frames;

import com.alvovel.MotDViewer.MotD;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Motd frame
 * - Contains the motd frame
 * - Uses the parsed motd value
 *
 */

public class FrameMotD extends JFrame{
	private static final long serialVersionUID = 1L;
	private MotD motd;
	private JTextPane textPane;
	
	/**
	 * Constructor for the FrameMotD class
	 * - Frame with headline
	 * - Frame is centered on screen
	 *
	 * @param motd Give the class the motd main class reference
	 */
	
	public FrameMotD( MotD motd ) {
		super( "MotdViewer - Hochschule Esslingen" );
		this.setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );
		this.setIconImage( MotD.heIcon );
		this.setPreferredSize( new Dimension( 520, 500 ) );
		this.setLocation( ( Toolkit.getDefaultToolkit().getScreenSize().width - this.getPreferredSize().width ) / 2, ( Toolkit.getDefaultToolkit().getScreenSize().height - this.getPreferredSize().height ) / 2);

	
		textPane = new JTextPane();
		textPane.setContentType( "text/html" );
		textPane.addHyperlinkListener( motd.getHyperlinkListener() );

		textPane.setText( "<a href='http://www.hs-esslingen.de'><img border='0' title='Hochschule Esslingen' alt='Hochschule Esslingen' src='http://www2.hs-esslingen.de/icons/logo_startseite.gif'></a><br>" + motd.getValue() );
		textPane.setEditable( false );
		
		JScrollPane scrollPane = new JScrollPane(textPane);
		scrollPane.setBorder( BorderFactory.createEmptyBorder() );
		
		this.add( scrollPane, BorderLayout.CENTER );
		
		this.pack();

		this.motd = motd;
	}
	
	/**
	 * Set visible of the motd frame
	 * - Update motd (set the new value)
	 * 
	 * @param b Is the frame visible or not?
	 */
	
	public void setVisible( boolean b ) {
		this.textPane.setText( "<a href='http://www.hs-esslingen.de'><img border='0' title='Hochschule Esslingen' alt='Hochschule Esslingen' src='http://www2.hs-esslingen.de/icons/logo_startseite.gif'></a><br>" + motd.getValue() );
		super.setVisible( b );
	}
	
	public void finalize() throws Throwable{
		super.finalize();
	}
}
