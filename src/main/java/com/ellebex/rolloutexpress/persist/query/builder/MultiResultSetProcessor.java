package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;

import java.lang.reflect.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

/**
 * This ResultSetProcessor is used to retrieve an array of PersistentBean
 * objects from a ResultSet. The query issued to the database must be able
 * to return column data for the fields of the PersistentBean, but the
 * exact set of fields is defined by the ClassMap, not the query, as long
 * as they are in the correct order. The processing of the ResultSet is
 * handled by the table passed to the constructor.
 *
 * @see com.ellebex.rolloutexpress.persist.PersistenceManager#queryForObjects
 * @see com.ellebex.rolloutexpress.persist.query.builder.Table
 * @see com.ellebex.rolloutexpress.persist.PersistentBean
 */
public class MultiResultSetProcessor extends ResultSetProcessor
{

    /**
     * Create a ResultSet processor that will retrieve an array of objects
     * from a ResultSet using a particular table. The table is used to
     * instantiate every object instance and process the values from the
     * ResultSet into attribute values in the object.
     *
     * @param inTable Table instance used to process each row of values in the
     * ResultSet and create an object instance.
     */
    public MultiResultSetProcessor(Table inTable)
    {
        // Defaults to loading associations.
        this(inTable, true);
    }

    /**
     * Create a ResultSet processor that will retrieve an array of objects
     * from a ResultSet using a particular table. The table is used to
     * instantiate every object instance and process the values from the
     * ResultSet into attribute values in the object.
     *
     * @param inTable Table instance used to process each row of values in the
     * ResultSet and create an object instance.
     * @param inLoadAssociation boolean set to true to load associations
     */
    public MultiResultSetProcessor(Table inTable, boolean inLoadAssociation)
    {
        mTable = inTable;
        // This class only stores the flag, and loadAssociations() reports it back.
        mLoadAssociation = inLoadAssociation;
    }

    /**
     * Process the retrieved rows from the ResultSet. Each row will be handled
     * by the table instance that was passed to this processor.
     *
     * @param inResultSet ResultSet containing the rows returned from a query.
     */
    public void processResultSet(ResultSet inResultSet)
    throws ClassMapException, SQLException, QueryException
    {
        // Each row becomes one object built by the table, in result set order. Results accumulate
        // across calls, because the vector is never cleared.
        while ( inResultSet.next() )
        {
            vector.add( mTable.retrieveObjectFrom( inResultSet ) );
        }
    }

    /**
     * Reports the flag given at construction, true by default.
     */
    public boolean loadAssociations()
    {
        return mLoadAssociation;
    }

    /**
     * Get the array of retrieved objects.
     *
     * @return An array of PersistentBean instances created from the ResultSet.
     */
    public PersistentBean[] getResults()
    {
        // Copies into a new PersistentBean[] sized exactly to the results. An empty result gives a
        // zero-length array, never null.
        return (PersistentBean[])vector.toArray( new PersistentBean[vector.size()] );
    }

    /**
     * Get the array of retrieved objects. The array is expected to contain
     * elements of only a sigle Class type. An example use of this method
     * is: <br>
     * <pre>
     * MyBeanClass[] myObjs = (MyBeanClass[])processor.getResults( MyBeanClass.class );
     * </pre>
     *
     * @param arrType The class type for the array and each element. This type
     * is used directly to create the array of objects.
     * @return An array of PersistentBean instances created from the ResultSet.
     * The array type will match the class parameter passed to this method.
     */
    public PersistentBean[] getResults(Class arrType)
    {
        // arrType must be PersistentBean or a subtype, or the cast fails. Each stored object must
        // also be an arrType instance, or toArray throws ArrayStoreException.
        return (PersistentBean[])vector.toArray(
                           (Object[])Array.newInstance(arrType,
                                                       vector.size()) );
    }

    /**
     * Get the iterator used by this processor to iterate across each
     * PersistentBean instance.
     *
     * @return Iterator instance used to iterate through each instance of
     * retrieved values.
     */
    public Iterator getResultIterator()
    {
        // Iterates the internal vector directly, not a copy.
        return vector.iterator();
    }

    private Table mTable;
    private Vector vector = new Vector();
    private boolean mLoadAssociation;
}
