package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.map.attribute.DateAttributeMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * <p>This column will handle a date column.</p>
 *
 */

public class DateColumn extends ColumnNode { 

    /**
     * <p>Constructs an instance of DateColumn.</p>
     * @param inTable the table which contains the date attribute
     * @param inAttributeName the name of the date attribute
     */
    public DateColumn(Table inTable, String inAttributeName) {
        super( inTable, inAttributeName);
    }

    /**
     * <p>retrieves the value of this date column.</p>
     * @param inResultSet the result set to retrieve the value from
     * @return the retrieved value
     * @exception SQLException if an error occurs retrieving the value
     * @exception ClassMapException if the string value of the date
     * field cannot be converted to a Date object.
     */
    public Date retrieveValue( ResultSet inResultSet )
        throws ClassMapException, SQLException {

        // Reads by the select alias, the same name writeSQLForSelect writes after AS.
        return getValue ( inResultSet, getSQLColumnName() );
    }
    
    /**
     * <p>retrieves the value of this date column. This is useful when the
     * naming of that date attribute in the result set is not the standard
     * convention.</p>
     * @param inResultSet the result set to retrieve the value from
     * @param columnName the name of the column in the resultset containing
     *                   the value for this date column.
     * @return the retrieved value
     * @exception SQLException if an error occurs retrieving the value
     * @exception ClassMapException if the string value of the date
     * field cannot be converted to a Date object.
     */
    public static Date getValue(ResultSet inResultSet, String columnName)
        throws ClassMapException, SQLException {

        // The value is read as a string and converted by DateAttributeMap, which throws
        // ClassMapException when it cannot be converted.
        return DateAttributeMap.convertFromString(inResultSet.getString(columnName));
    }
    
    /**
     * <p>retrieves the value of this date column. This is useful when the
     * position of that date attribute is known to be the n-th column
     * in the result set.</p>
     * @param inResultSet the result set to retrieve the value from
     * @param columnIndex the index of the column in the resultset containing
     *                    the value for this date column.
     * @return the retrieved value
     * @exception SQLException if an error occurs retrieving the value
     * @exception ClassMapException if the string value of the date
     * field cannot be converted to a Date object.
     */
    public static Date getValue(ResultSet inResultSet, int columnIndex)
        throws ClassMapException, SQLException {

        return DateAttributeMap.convertFromString(inResultSet.getString(columnIndex));
    }
    
    
    /**
     * <p>Writes out the SQL string to be used for the select part.</p>
     * @param stmt the writer to write the string to.
     */
    public void writeSQLForSelect(SQLStatement stmt)
    {
        Database db = PersistenceManager.getInstance().getDefaultDatabase();
        // The prefixed column is wrapped in the database-specific timestamp expression, but it
        // keeps the standard alias so retrieveValue still finds it.
        stmt.addSQLClause(db.getTimeStampRetrievalString(getAliasedColumnName()))
            .addSQLClause(" ")
            .addSQLClause(db.getClauseStringAS())
            .addSQLClause(" ");
        stmt.addSQLClause(getSQLColumnName())
            .addSQLClause(" ");
    }
    

    private DateColumn() {
        // hidden
    } 
}
