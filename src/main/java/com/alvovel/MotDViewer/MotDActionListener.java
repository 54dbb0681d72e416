/*
 * Declares an empty class that has no fields or methods.
 */
package com.alvovel.MotDViewer;

public class MotDActionListener {

}
