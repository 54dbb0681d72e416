/*
 * Builds Properties from command-line style strings and checks which options count as set.
 */
package com.alvovel.MotDViewer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PropertiesTest {

	@Test
	public void optionsAreSetByNameAndNameValue() {
		Properties ps = new Properties( new String[] { "silent", "server=a=b" } );
		assertTrue( ps.getProperty( Properties.Defaults.silent ).isSet() );
		assertTrue( ps.getProperty( "server" ).isSet() );
		// A name=value argument is registered under the text before its first '=', not under the
		// whole string.
		assertFalse( ps.getProperty( "server=a=b" ).isSet() );
		assertFalse( ps.getProperty( Properties.Defaults.rzadmin ).isSet() );
	}

}
