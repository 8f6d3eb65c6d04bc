package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.EllebexException;

/**
 * Exception classes thrown when the underlying adatabase type mapped to a column
 * cannot handle the comparisons on the column. For example, in an Oacle database
 * whose spport for BLOB data is insufficient. we do not support LIKE operations
 * on BLOB columns. 
 */
public class IllegalAttributeType extends EllebexException 
{
	/**
	 * The message is handed to EllebexException as is. This class adds no fields of its own.
	 */
	public IllegalAttributeType(String msg) {
		super(msg);
	}
}
