package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * Query processor whose results are complete host search views rather than the HostSearchImpl
 * beans loaded.
 */
class CompleteHostSearchProcessor extends BeanProcessor
{
    CompleteHostSearchProcessor(Table inTable, boolean inIsSingleResult)
    {
       super(inTable, inIsSingleResult);
    }


    /**
     * Used by our object factory, do not remove.
     */
    private CompleteHostSearchProcessor()
    {
       super();
    }


    /**
     * Overriden to load the external data for the <code>HostSearchImpl</code>
     * objects retrieved by the query.
     *
     * <p>
     *
     * @return a Vector of complete host search information.
     */
    public Vector getResults()
        throws PersistenceManagerException
    {
        // Loads external data for all results in one batch; this must run before mapResults
        // converts each element.
        HostSearchImpl.loadExternalDataMS(mResults);

        // all the external data has been loaded, now replace the
        // HostSearch objects with their CompleteHostSearch equivalents
        mapResults();
        
        return super.getResults();
    }

    protected Object mapObject(Object inObject)
        throws PersistenceManagerException
    {
        // Assumes every result is a HostSearchImpl; any other type throws ClassCastException.
        HostSearchImpl tmpHost = (HostSearchImpl)inObject;
        return tmpHost.getCompleteViewMS();
    }

}
