package com.alvovel.MotDViewer;

/**
 * This exception is thrown, if the viewer is already started
 */
public class AlreadyStartedException extends Exception {
  private static final long serialVersionUID = 1L;

}
