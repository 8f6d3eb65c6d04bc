package com.ellebex.rolloutexpress.persist.query.builder;

import java.sql.ResultSet;
import java.sql.SQLException;

//each one of the XXXColumn classes corresponds to a XXXAttributeMap class
//we expect that in the XXXAttributeMap class in its getAttribValueFrom(), it
//will call getValue() here on the XXXColumn class. The two XXXColumn.getValue()
//performs the same function.
public class IntColumn extends ColumnNode
{
    /**
     * The table and attribute name are passed to ColumnNode, which resolves the SQL column that
     * retrieveValue reads.
     */
    public IntColumn(Table inTable, String inAttributeName)
    {
        super(inTable, inAttributeName);
    }

    /**
     * Reads by getSQLColumnName(). Under JDBC, an SQL NULL comes back as 0, so NULL and zero look
     * the same.
     */
    public int retrieveValue(ResultSet inResultSet)
    throws SQLException
    {
        return getValue(inResultSet, getSQLColumnName());
    }

    public static int getValue(ResultSet inResultSet, String columnName) 
    throws SQLException
    {
        return inResultSet.getInt(columnName);
    }

    public static int getValue(ResultSet inResultSet, int columnIndex) 
    throws SQLException
    {
        return inResultSet.getInt(columnIndex);
    }
    
    /**
     * Private, so an IntColumn cannot be built without a table and attribute.
     */
    private IntColumn() {}
}
