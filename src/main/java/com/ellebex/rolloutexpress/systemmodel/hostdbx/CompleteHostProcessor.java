package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * Query processor whose results are complete host views rather than the HostImpl beans the query
 * loads.
 */
class CompleteHostProcessor extends BeanProcessor
{
    CompleteHostProcessor(Table inTable, boolean inIsSingleResult)
    {
       super(inTable, inIsSingleResult);
    }


    /**
     * Used by our object factory, do not remove.
     */
    private CompleteHostProcessor()
    {
       super();
    }


    /**
     * Overriden to load the external data for the <code>HostImpl</code>
     * objects retrieved by the query.
     *
     * <p>
     *
     * @return a Vector of complete host information.
     */
    public Vector getResults()
        throws PersistenceManagerException
    {
        // External data is loaded for the whole result vector in one call, before mapResults
        // replaces any element.
        HostImpl.loadExternalDataMS(mResults);

        // all the external data has been loaded, now replace the
        // Host objects with their CompleteHost equivalents
        mapResults();
        
        return super.getResults();
    }

    protected Object mapObject(Object inObject)
        throws PersistenceManagerException
    {
        // Every result must be a HostImpl; any other bean type fails here with ClassCastException.
        HostImpl tmpHost = (HostImpl)inObject;
        return tmpHost.getCompleteViewMS();
    }

}
