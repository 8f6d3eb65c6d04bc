package com.ellebex.rolloutexpress.persist.query.builder;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>This column will handle a boolean column.</p>
 *
 */
public class BooleanColumn extends ColumnNode {

    /**
     * <p>Constructs an instance of BooleanColumn.</p>
     * @param inTable the table which contains the boolean attribute
     * @param inAttributeName the name of the boolean attribute
     */
    public BooleanColumn(Table inTable, String inAttributeName) {
        super( inTable, inAttributeName);
    }

    /**
     * <p>retrieves the value of this boolean column.</p>
     * @param inResultSet the result set to retrieve the value from
     * @return the retrieved value
     * @exception SQLException if an error occurs retrieving the value
     */
    public boolean retrieveValue( ResultSet inResultSet )
        throws SQLException
    {
        // Reads by getSQLColumnName, the same alias that ColumnNode.writeSQLForSelect writes after
        // AS.
        return getValue ( inResultSet, getSQLColumnName() );
    }
    
    /**
     * <p>retrieves the value of this boolean column. This is useful when the
     * naming of that boolean column in the result set is not the standard
     * convention.</p>
     * @param inResultSet the result set to retrieve the value from
     * @param columnName the name of the column in the resultset containing
     *                   the value for this boolean column.
     * @return the retrieved value
     * @exception SQLException if an error occurs retrieving the value
     */
    public static boolean getValue(ResultSet inResultSet, String columnName)
        throws SQLException
    {
        // JDBC getBoolean returns false for SQL NULL, so a null and a false column read the same.
        return inResultSet.getBoolean(columnName);
    }
    
    /**
     * <p>retrieves the value of this boolean column. This is useful when the
     * position of that boolean attribute is known to be the n-th column in
     * the result set.</p>
     * @param inResultSet the result set to retrieve the value from
     * @param columnIndex the index of the column in the resultset containing
     *                   the value for this boolean column.
     * @return the retrieved value
     * @exception SQLException if an error occurs retrieving the value
     */
    public static boolean getValue(ResultSet inResultSet, int columnIndex)
        throws SQLException
    {
        // JDBC column indexes start at 1.
        return inResultSet.getBoolean(columnIndex);
    }
    
    private BooleanColumn() {
        // hidden
    } 
    
}
