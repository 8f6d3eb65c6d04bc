package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The <code>BooleanProcessor</code> is used by query implementations to
 * process the results of a SELECT, expecting boolean values.
 *
 */
public class BooleanProcessor extends ResultProcessor
{
    /**
     * Create the <code>BooleanProcessor</code> for
     * either 1 or List resultSet processing.
     *
     * @param isSingleResult boolean to indicate 1 or List resultSet
     */
    public BooleanProcessor(boolean isSingleResult)
    {
        // Only the single-result versus list choice is passed on; the default constructor leaves
        // it to ResultProcessor.
        super(isSingleResult);
    }
    
    /**
     * Create the <code>BooleanProcessor</code> with default settings.
     */
    public BooleanProcessor() {}
    
    /**
     * Process the next row from the <code>ResultSet</code> and return it
     * as a <code>boolean[]</code>.
     *
     * @param inResultSet the SQL <code>ResultSet</code> to process
     * @return the result array for the row.
     */
    public Object processRow(ResultSet inResultSet)
		throws SQLException
    {
		// Only column 1 is read and any further columns are ignored. Each row becomes a
		// one-element boolean array.
		boolean obj = BooleanColumn.getValue(inResultSet, 1);
		return new boolean[] {obj};
    }
}
