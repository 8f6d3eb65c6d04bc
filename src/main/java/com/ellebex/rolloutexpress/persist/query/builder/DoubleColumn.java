package com.ellebex.rolloutexpress.persist.query.builder;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>This column will handle a double column.</p>
 *
 */
public class DoubleColumn extends ColumnNode {

    /**
     * <p>Constructs an instance of DoubleColumn.</p>
     * @param inTable the table which contains the double attribute
     * @param inAttributeName the name of the double attribute
     */
    public DoubleColumn(Table inTable, String inAttributeName) {
        super( inTable, inAttributeName);
    }
    
    /**
     * <p>retrieves the value of this double column.</p>
     * @param inResultSet the result set to retrieve the value from
     * @return the retrieved value
     * @exception SQLException if an error occurs retrieving the value
     */
    public double retrieveValue( ResultSet inResultSet )
        throws SQLException
    {
        // Reads by the select alias, the same name written after AS.
        return getValue ( inResultSet, getSQLColumnName() );
    }
    
    /**
     * <p>retrieves the value of this double column. This is useful when the
     * naming of that double value in the result set is not the standard
     * convention.</p>
     * @param inResultSet the result set to retrieve the value from
     * @param columnName the name of the column in the resultset containing
     *                   the value for this double column.
     * @return the retrieved value
     * @exception SQLException if an error occurs retrieving the value
     */
    public static double getValue(ResultSet inResultSet, String columnName)
        throws SQLException
    {
        // JDBC getDouble returns 0 for SQL NULL, so a null cannot be told apart from zero here.
        return inResultSet.getDouble(columnName);
    }
    
    /**
     * <p>retrieves the value of this double column. This is useful when the
     * position of that double value is known to be the n-th column in the
     * result set.</p>
     * @param inResultSet the result set to retrieve the value from
     * @param columnIndex the index of the column in the resultset containing
     *                   the value for this double column.
     * @return the retrieved value
     * @exception SQLException if an error occurs retrieving the value
     */
    public static double getValue(ResultSet inResultSet, int columnIndex)
        throws SQLException
    {
        // JDBC column indexes start at 1.
        return inResultSet.getDouble(columnIndex);
    }
    
    private DoubleColumn() {
        // hidden
    } 
}
