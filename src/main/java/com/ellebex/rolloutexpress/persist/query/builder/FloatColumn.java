package com.ellebex.rolloutexpress.persist.query.builder;

import java.sql.ResultSet;
import java.sql.SQLException;

//each one of the XXXColumn classes corresponds to a XXXAttributeMap class
//we expect that in the XXXAttributeMap class in its getAttribValueFrom(), it
//will call getValue() here on the XXXColumn class. The two XXXColumn.getValue()
//performs the same function.
public class FloatColumn extends ColumnNode
{
    /**
     * The table and attribute name are passed to ColumnNode, which resolves the SQL column that
     * retrieveValue reads.
     */
    public FloatColumn(Table inTable, String inAttributeName)
    {
        super(inTable, inAttributeName);
    }

    /**
     * Reads by getSQLColumnName(). Under JDBC, an SQL NULL comes back as 0.0f, so NULL and zero
     * look the same.
     */
    public float retrieveValue(ResultSet inResultSet)
    throws SQLException
    {
        return getValue(inResultSet, getSQLColumnName());
    }

    public static float getValue(ResultSet inResultSet, String columnName) 
    throws SQLException
    {
        return inResultSet.getFloat(columnName);
    }

    public static float getValue(ResultSet inResultSet, int columnIndex)
    throws SQLException
    {
        return inResultSet.getFloat(columnIndex);
    }
    
    /**
     * Private, so a FloatColumn cannot be built without a table and attribute.
     */
    private FloatColumn() {}
}
