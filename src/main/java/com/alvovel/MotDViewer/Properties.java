/*
 * Turns argument strings into named properties and looks them up by name or by a Defaults
 * constant; a name that was never given yields an empty property flagged false.
 */
package com.alvovel.MotDViewer;

import java.util.HashMap;

public class Properties {

	public enum Defaults {
		rzadmin,
		silent,
		nonimbus,
		noupdates,
	}
	
	private HashMap<Integer, Property> ps = new HashMap<Integer, Property>();
	
	public Properties() {
		
	}
	
	public Properties( String[] params) {
		reloadParams( params );
	}
	
	public void reloadParams( String[] params ) {
		ps = new HashMap<Integer, Property>();
		addParams( params );
	}
	
	public void addParams( String[] params ) {
		for( String s : params) {
			String name = s;
			String value = new String();
			if(name.contains("=")) {
				name = name.split( "=" )[ 0 ];
				// Only the first '=' splits: "a=b=c" gives name "a" and value "b=c".
				value = s.split( "=", 2 )[ 1 ];
			}
			// Keys are running indexes, so a repeated name is stored again rather than replaced.
			this.ps.put( ps.size(), new Property( name, value, true ) );
		}
	}
	
	public Property getProperty( String name ) {
		for( Property p : ps.values() ) {
			if( p.getName().equals( name ) )
				return p;
		}
		return new Property( name, "", false );
	}
	
	public Property getProperty( Defaults d ) {
		return this.getProperty( d.toString() );
	}
	
}
