package com.ellebex.rolloutexpress.persist.query.builder;

import java.sql.ResultSet;
import java.sql.SQLException;

//each one of the XXXColumn classes corresponds to a XXXAttributeMap class
//we expect that in the XXXAttributeMap class in its getAttribValueFrom(), it
//will call getValue() here on the XXXColumn class. The two XXXColumn.getValue()
//performs the same function.
public class LongColumn extends ColumnNode
{
    /**
     * The table and attribute name are passed to ColumnNode, which resolves the SQL column that
     * retrieveValue reads.
     */
    public LongColumn(Table inTable, String inAttributeName)
    {
        super(inTable, inAttributeName);
    }

    /**
     * Reads by getSQLColumnName(). Under JDBC, an SQL NULL comes back as 0L, so NULL and zero look
     * the same.
     */
    public long retrieveValue(ResultSet inResultSet)
    throws SQLException
    {
        return getValue(inResultSet, getSQLColumnName());
    }

    public static long getValue(ResultSet inResultSet, String columnName) 
    throws SQLException
    {
        return inResultSet.getLong(columnName);
    }

    public static long getValue(ResultSet inResultSet, int columnIndex)
    throws SQLException
    {
        return inResultSet.getLong(columnIndex);
    }
    
    /**
     * Private, so a LongColumn cannot be built without a table and attribute.
     */
    private LongColumn() {}
}
