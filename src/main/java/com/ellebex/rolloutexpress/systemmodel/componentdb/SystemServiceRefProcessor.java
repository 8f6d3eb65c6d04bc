package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * Processor class to map the <code>SystemServiceRefImpl</code> results
 * for the SystemServiceRef query.
 *
 */
class SystemServiceRefProcessor extends BeanProcessor
{


    SystemServiceRefProcessor(Table table, boolean isSingleResult)
    {
        super(table, isSingleResult);
    }
    
    private SystemServiceRefProcessor()
    {
        // Not for use; the two-argument constructor is the one to use.
    }
    
    /** 
     * @override
     * @see com.ellebex.rolloutexpress.persist.query.ResultProcessor#getResults()
     * 
     */
    public Vector getResults()
        throws PersistenceManagerException
    {
        // Rows are mapped before the base results are returned, so callers get complete
        // SystemServiceRef views rather than raw impl beans.
        super.mapResults();
        
        return super.getResults();
    }
            
    /** 
     * @see com.ellebex.rolloutexpress.persist.query.Processor#mapObject(java.lang.Object)
     * 
     */
    protected Object mapObject(Object obj)
        throws PersistenceManagerException
    {
        // convert the retrieved impl into its complete view
        SystemServiceRefImpl    ssr = (SystemServiceRefImpl) obj;
        
        // Each row goes through getCompleteViewMS, which rebuilds the installed component ref from
        // the flat columns.
        return ssr.getCompleteViewMS();
    }

}
