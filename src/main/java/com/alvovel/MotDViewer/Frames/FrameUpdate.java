package com.alvovel.MotDViewer.Frames;

import com.alvovel.MotDViewer.MotD;
import com.alvovel.MotDViewer.MotDMouseListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/**
 * Update frame
 * - Contains an update frame
 * - Allows user to update the motd viewer if he whishes to
 *
 */

public class FrameUpdate extends JFrame{
	private static final long serialVersionUID = 1L;
	private JTextArea textArea;
	private JButton update;
	private JProgressBar prg;

	/**
	 * Constructor for the FrameUpdate class
	 * Frame is build with GridBagLayout, subframes and buttons
	 *
	 * @param motd Give the constructor the reference of the motd main class
	 */

	public FrameUpdate( MotD motd ) {
		super( "MotdViewer - Update" );
		this.setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );
		this.setIconImage( MotD.heIcon );
		this.setLayout( new GridBagLayout() );
		this.setPreferredSize( new Dimension( 500, 270 ) );
		this.setResizable( true );
		this.setLocation( ( Toolkit.getDefaultToolkit().getScreenSize().width - this.getPreferredSize().width ) / 2, ( Toolkit.getDefaultToolkit().getScreenSize().height - this.getPreferredSize().height ) / 2);

		ImageIcon iconHS = new ImageIcon( new ImageIcon( MotD.heLogoFile ).getImage().getScaledInstance( 248, 57, Image.SCALE_DEFAULT ) ); 
		JLabel labelHS = new JLabel( iconHS );
		labelHS.addMouseListener( new MotDMouseListener( labelHS, "http://hs-esslingen.de", motd.getHyperlinkListener() ) );
		
		textArea = new JTextArea();
		textArea.setAutoscrolls( true );
		textArea.setBorder( BorderFactory.createEmptyBorder( 15, 10, 5, 15 ) );
		textArea.setBackground( new Color( 0, 0, 0, 0 ) );

		update = new JButton( "Start Update" );
		update.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				buttonUpdateActionPerformed( evt );
			}
		} );

		prg = new JProgressBar();
		prg.setMinimum( 0 );
		prg.setEnabled( false );

		GridBagConstraints c = new GridBagConstraints();
		c.fill =  GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		c.gridheight = 1;
		this.add( labelHS, c );
		c.gridy++;
		this.add( textArea, c );
		c.insets = new Insets( 0, 0, 0, 0 );
		c.gridy++;
		c.gridwidth = 3;
		this.add( prg, c );
		c.gridy++;
		c.gridx = 2;
		c.gridwidth = 1;
		this.add( update, c );

		this.pack();

	}

	private void buttonUpdateActionPerformed( ActionEvent evt ) {
		this.update();
	}

	/**
	 * Button update was pressed, update starts
	 * Disables the button and enables the progressbar during the update,
	 * enables the button again afterwards
	 */

	public void update() {
		update.setEnabled( false );
		prg.setEnabled( true );
		System.out.println( "update" );
		try {
			MotD.update( MotD.motdDownload, prg );
		} catch( FileNotFoundException fnfe ) {
			MotD.getCurrentInstance().showException( fnfe.toString(), fnfe.toString() );
		} catch( IOException ioe ) {
			MotD.getCurrentInstance().showException( ioe.toString(), ioe.toString() );
		}
		update.setEnabled( true );
	}

	/**
	 * Function to copy files
	 *
	 * @param fis InputStream
	 * @param destination File for Destination (Create new empty File)
	 * @param prg Progress bar to show current downloading progress
	 * @throws FileNotFoundException
	 * @throws IOException
	 */

	public void copy( InputStream fis, File destination, JProgressBar prg )  throws FileNotFoundException, IOException {
		FileOutputStream fos = new FileOutputStream( destination );
		try {
			prg.setValue( 0 );
			prg.setMaximum( fis.available() );//Rough estimate only
			while( true ) {
				byte[] b = new byte[100];
				int n = fis.read( b );
				if( n == -1 ) break;
				if( n == 0 )
					try {
						Thread.sleep( 100 );//Wait for more data
					} catch( InterruptedException e ) {
					}
				fos.write( b, 0, n );
				fos.flush();
				prg.setValue( prg.getValue() + 1 );//Counts read steps, not bytes
				prg.setMaximum( fis.available() + prg.getValue() );
			}
		} finally {
			fis.close();
			fos.flush();
			fos.close();
		}
	}
	
	/**
	 * Sets the values for text area
	 * - Shows current and available version
	 * 
	 */

	public void setValue() {
		textArea.setText( "Message of the day Viewer\n\nCurrent Version:\t" + MotD.currentVersion + "\nAvailable Version:\t" + MotD.newestVersion );
	}

	/**
	 * Validate frame when it gets visible
	 * - Set progress bar to width of frame
	 * 
	 * @param b Is the frame visible or not?
	 */

	public void setVisible( boolean b ) {
		this.setValue();
		this.prg.setPreferredSize( new Dimension( this.getSize().width, 22 ) );
		this.validate();
		super.setVisible( b );
	}
	
	public void finalize() throws Throwable{
		this.removeAll();
		super.finalize();
	}
}
