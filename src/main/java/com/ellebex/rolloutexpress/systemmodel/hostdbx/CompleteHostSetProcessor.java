package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * Query processor whose results are complete host set views rather than the HostSetImpl beans
 * loaded.
 */
class CompleteHostSetProcessor extends BeanProcessor
{
    CompleteHostSetProcessor(Table inTable, boolean inIsSingleResult)
    {
       super(inTable, inIsSingleResult);
    }


    /**
     * Used by our object factory, do not remove.
     */
    private CompleteHostSetProcessor()
    {
       super();
    }


    /**
     * Overriden to load the external data for the <code>HostSetImpl</code>
     * objects retrieved by the query.
     *
     * <p>
     *
     * @return a Vector of complete host set information.
     */
    public Vector getResults()
        throws PersistenceManagerException
    {
        // Loads external data for all results in one batch; this must run before mapResults
        // converts each element.
        HostSetImpl.loadExternalDataMS(mResults);

        // all the external data has been loaded, now replace the
        // HostSet objects with their CompleteHostSet equivalents
        mapResults();
        
        return super.getResults();
    }

    protected Object mapObject(Object inObject)
        throws PersistenceManagerException
    {
        // Assumes every result is a HostSetImpl; any other type throws ClassCastException.
        HostSetImpl tmpHostSet = (HostSetImpl)inObject;
        return tmpHostSet.getCompleteViewMS();
    }

}
