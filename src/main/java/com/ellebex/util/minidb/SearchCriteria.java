package com.ellebex.util.minidb;

/**
 *  The limited functionality of ReadOnlyTable can be found in a SearchCriteria
 *  when searches are exectued by matching against table values.  ReadOnlyTable
 *  does not use indexes or maintain a schema, for example.
 */
public interface SearchCriteria {
	/**
	 * Receives the full stored row, key column included, with fields in file order.
	 */
	public boolean matches(String[] row);
}
