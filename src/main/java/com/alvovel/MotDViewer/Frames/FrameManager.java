package com.alvovel.MotDViewer.Frames;

import com.alvovel.MotDViewer.MotD;

/**
 * Manager to manage the frames
 *
 */

public class FrameManager {
	
	public FrameInfo info;
	public FrameMotD motd;
	public FrameUpdate update;
	public FrameBetaUpdate betaUpdate;
	
	/**
	 * Constructor for the FrameManager class
	 * Creates the frames
	 * 
	 * @param motd is necessary for the hyperlinklistener
	 */
	
	public FrameManager( MotD motd ) {
		this.info = new FrameInfo( motd );
		this.motd = new FrameMotD( motd );
		this.update = new FrameUpdate( motd );
		this.betaUpdate = new FrameBetaUpdate( motd );
	}
	
	public void finalize() throws Throwable {
		System.out.println(info.getClass().getName());
		System.out.println(motd.getClass().getName());
		System.out.println(update.getClass().getName());
		System.out.println(betaUpdate.getClass().getName());
	}
}
