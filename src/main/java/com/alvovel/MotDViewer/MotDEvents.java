/*
 * Names six kinds of viewer events, such as update failure and new message.
 */
package com.alvovel.MotDViewer;

public enum MotDEvents {

	updateFailed,
	notCurrentVersion,
	notCurrentReleaseVersion,
	newMotDAvailable,
	noNewMotDAvailable,
	hyperlinkException

}
