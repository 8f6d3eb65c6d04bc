/*
 * Runs a Select and hands the reading of its rows to a ResultSetProcessor strategy. Before the
 * query runs, the processor's preparation hook is called, and the processor then reads the result
 * set. After the base finalization, associations are optionally loaded for each PersistentBean the
 * processor reports. The processor carries the results between these calls.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.persist.sql.Database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

/**
 * Query that delegates to a {@link ResultSetProcessor} for subclass specific
 * processing. The query must be a Select.
 *
 */
class QueryExecutorProcessor extends QueryExecutor {
    private ResultSetProcessor mProcessor;
    
    public QueryExecutorProcessor(Database inDatabase,
                                  Select inSelect,
                                  ResultSetProcessor inProcessor)
    {
        super(inDatabase, inSelect);
        mProcessor = inProcessor;
    }

    protected void prepareToRunQuery()
        throws PersistenceManagerException,
               SQLException
    {
        super.prepareToRunQuery();
        mProcessor.prepareToRunQuery();
    }

    protected void processResultSet(ResultSet inResultSet)
        throws ClassMapException,
               SQLException,
               QueryException,
               PersistenceManagerException
    {
        mProcessor.processResultSet(inResultSet);
    }
    
    protected void finalizeQuery()
        throws PersistenceManagerException,
               QueryException,
               SQLException,
               ClassMapException
    {
        // The base step runs first, and since a Select is not a SqlModQuery it invalidates no
        // cache. Associations are then loaded only when the processor asks for them and returns a
        // non-null iterator.
        super.finalizeQuery();
        if (mProcessor.loadAssociations()) {
            Iterator    iter = mProcessor.getResultIterator();
            
            if (iter != null) {
                while (iter.hasNext()) {
                    Object  obj = iter.next();
                    
                    // Results that are not beans are skipped. For each bean, the class map
                    // obtained from the bean manager loads that bean's associations.
                    if (obj instanceof PersistentBean) {
                        PersistentBean	bean = (PersistentBean)obj;
                        
                        PersistenceManager.getBeanManager().getClassMap(bean).loadAssociations(bean);
                    }
                }
            }
        }
    }
}
