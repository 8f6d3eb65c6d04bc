package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This ResultSetProcessor uses an IDColumn to retrieve the id attribute
 * from a ResultSet. Designed to be used by the queryForIDs method of
 * PersistenceManager.
 *
 * @see com.ellebex.rolloutexpress.persist.PersistenceManager#queryForIDs
 * @see com.ellebex.rolloutexpress.persist.query.builder.IDColumn*/
public class IDValueProcessor extends ResultSetProcessor
{
    /**
     * The IDColumn decides both the column read and the factory that builds each ObjectID.
     */
    public IDValueProcessor( IDColumn inIDColumn )
    {
        mIDColumn = inIDColumn;
    }

    /**
     * Process the data result set and extract the id attribute values from
     * it.
     *
     * @param inResultSet ResultSet that contains the selected rows.
     */
    public void processResultSet( ResultSet inResultSet )
    throws PersistenceManagerException, SQLException
    {
        // Every remaining row is read. An empty result set leaves the vector unchanged.
        while ( inResultSet.next() )
        {
            // Values are appended and never cleared, so processing a second result set adds to the
            // first one's ids.
            mRetrivedValues.add( mIDColumn.retrieveValue( inResultSet ) );
        }
    }

    /**
     * Get the list of of id values retrieved from the previously processed
     * ResultSet.
     *
     * @return A Vector of ObjectID values read from the ResultSet.
     */
    public Vector getRetrievedValues()
    {                               
        // Returns the internal vector itself, so changes made by the caller show up here.
        return mRetrivedValues;
    }
    
    private IDValueProcessor() {}

    private IDColumn   mIDColumn;
    private Vector     mRetrivedValues = new Vector();
}
