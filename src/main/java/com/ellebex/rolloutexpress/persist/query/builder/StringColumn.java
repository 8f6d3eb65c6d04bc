/*
 * Column of string values read with ResultSet.getString, either by this column's SQL name or
 * through static helpers that take any name or a 1-based index.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class StringColumn extends ColumnNode {
    public StringColumn(Table inTable, String inAttributeName) {
        super(inTable, inAttributeName);
    }
    
    public String retrieveValue(ResultSet inResultSet)
        throws SQLException
    {
        // Reads by name, so the result set must expose the column under getSQLColumnName.
        return getValue(inResultSet, getSQLColumnName());
    }

    public static String getValue(ResultSet inResultSet, String columnName)
        throws SQLException
    {
        return inResultSet.getString(columnName);
    }
    
    public static String getValue(ResultSet inResultSet, int columnIndex)
        throws SQLException
    {
        return inResultSet.getString(columnIndex);
    }

    private StringColumn() {
    }
}
