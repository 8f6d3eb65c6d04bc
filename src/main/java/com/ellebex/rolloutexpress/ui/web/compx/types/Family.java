package com.ellebex.rolloutexpress.ui.web.compx.types;

/**
 * Codes written as decimal strings into the families array, one per drop-down row.
 */
public class Family {
	/** no type, eg untyped */
	public static final int UNTYPED						= 0;
	
	/** for a blank line */
	public static final int SPACE 		    			= 1;
	
	/** plain text group name */
	public static final int GROUP		    			= 2;
	
	/** a component type entry */
	public static final int TYPE     	        		= 3;
}
