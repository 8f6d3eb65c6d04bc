package com.ellebex.util.minidb;

/**
 *  An implementation of multi-column primary key search using equality on all
 *  non-null columns.
 */
public class EqualColumns
    implements SearchCriteria {

	private String[] mColumns;

    public EqualColumns(String[] columns) {
		mColumns = columns;
	}

	/**
	 * A null criterion column matches any value. Columns beyond the shorter of the two arrays are
	 * not compared.
	 */
	public boolean matches(String[] row) {
		int len = Math.min(mColumns.length, row.length);
		for (int i = 0; i < len; i++) {
			if(mColumns[i] != null && !mColumns[i].equals(row[i])) {
				return false;
			}
		}
		return true;
	}
}
