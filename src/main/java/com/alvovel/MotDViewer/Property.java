/*
 * Holds an option's name, value and set flag, all fixed at construction; only the name and the
 * flag have getters.
 */
package com.alvovel.MotDViewer;

public class Property {

	private String name;
	private String value;
	private boolean set;
	
	public Property( String name, String value, boolean set ) {
		this.name = name;
		this.value = value;
		this.set = set;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isSet() {
		return set;
	}
	
}
