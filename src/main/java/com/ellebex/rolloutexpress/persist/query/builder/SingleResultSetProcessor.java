/*
 * Reads at most the first row of a result set into one PersistentBean through the table's
 * retrieveObjectFrom and keeps it for getResult. It offers the bean to QueryExecutorProcessor as a
 * one-element iterator, and association loading is on unless the two-argument constructor turns it
 * off.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

/**
 * Result set processor for handling a single result. Only the first object
 * is processed.
 *
 */
public class SingleResultSetProcessor extends ResultSetProcessor {
    private Table mTable;
    private PersistentBean mObject = null;
    private boolean mLoadAssociation;
    
    public SingleResultSetProcessor(Table inTable) {
        this(inTable, true);
    }
    
    public SingleResultSetProcessor(Table inTable, boolean inLoadAssociation) {
        mTable = inTable;
        mLoadAssociation = inLoadAssociation;
    }
    
    public void processResultSet(ResultSet inResultSet)
        throws ClassMapException,
               SQLException,
               QueryException
    {
        // Only the first row is read. An empty result leaves mObject null, so getResult returns
        // null and the iterator yields nothing.
        if (inResultSet.next()) {
            mObject = mTable.retrieveObjectFrom(inResultSet);
        }
    }

    public boolean loadAssociations() {
        return mLoadAssociation;
    }
    
    public PersistentBean getResult() {
        return mObject;
    }

    public Iterator getResultIterator() {
        // Never returns null, unlike the base default, and a new iterator is built on each call.
        return new SingleResultIterator(mObject);
    }

    private static class SingleResultIterator
        implements Iterator
    {
        private PersistentBean mObject;
        
        public SingleResultIterator(PersistentBean inObject) {
            mObject = inObject;
        }
        
        public boolean hasNext() {
            return (mObject != null);
        }
        
        /**
         * Hands out the bean once and clears the field, so hasNext turns false after one next. A
         * second next returns null instead of throwing.
         */
        public Object next() {
            Object  obj = mObject;
            
            mObject = null;
            return obj;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
