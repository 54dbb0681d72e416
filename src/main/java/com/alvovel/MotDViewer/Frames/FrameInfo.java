package com.alvovel.MotDViewer.Frames;

import com.alvovel.MotDViewer.MotD;
import com.alvovel.MotDViewer.MotDMouseListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * About frame
 * - Contains the about page
 * - Clicking a logo opens the linked website in a browser window
 *
 */

public class FrameInfo extends JFrame{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for the FrameInfo class
	 * - The frame is build with a BorderLayout (North = HS-Logo; West = MK-Logo, Center = About text)
	 * - Clicking a logo opens the linked website in a browser window
	 *
	 * @param motd this is the reference for the hyperlink listener
	 */

	public FrameInfo( MotD motd ) {
		super( "MotdViewer - Info" );
		this.setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );
		this.setIconImage( MotD.heIcon );
		this.setPreferredSize( new Dimension( 500, 250 ) );
		this.setResizable( true );
		this.setLocation( ( Toolkit.getDefaultToolkit().getScreenSize().width - this.getPreferredSize().width ) / 2, ( Toolkit.getDefaultToolkit().getScreenSize().height - this.getPreferredSize().height ) / 2);
	
		ImageIcon mkIcon = new ImageIcon( MotD.mkLogo.getScaledInstance( 90, 90, Image.SCALE_DEFAULT ) );
		ImageIcon heIcon = new ImageIcon( MotD.heLogo.getScaledInstance( 248, 57, Image.SCALE_DEFAULT ) );
	
		JLabel label = new JLabel( mkIcon );
		JLabel labelHS = new JLabel( heIcon );
		
		label.setPreferredSize( new Dimension( 140, 120 ) );
		labelHS.setPreferredSize( new Dimension( 250, 70 ) );
		
		label.addMouseListener( new MotDMouseListener( label, "http://maker.example", motd.getHyperlinkListener() ) );
		labelHS.addMouseListener( new MotDMouseListener( labelHS, "http://hs-esslingen.de", motd.getHyperlinkListener() ) );
	
	
		JTextArea textArea = new JTextArea();
		textArea.setEditable( false );
		textArea.setBorder( null );
		textArea.setBackground( new Color( 0, 0, 0, 0 ) );
		textArea.setText( "\n\nMessage of the day Viewer\nVersion " + MotD.currentVersion + "\nRelease date: " + MotD.releaseDate + "\n\nAll rights reserved by Alex Example\n   contributor Sam Sample" );

		this.add( label, BorderLayout.WEST );
		this.add( labelHS, BorderLayout.NORTH );
		this.add( textArea, BorderLayout.CENTER );

		this.pack();

	}
	
	public void finalize() throws Throwable{
		super.finalize();
	}
}
