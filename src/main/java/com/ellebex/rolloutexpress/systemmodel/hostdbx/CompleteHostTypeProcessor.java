package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * Query processor whose results are complete host type views rather than the HostTypeImpl beans
 * loaded.
 */
class CompleteHostTypeProcessor extends BeanProcessor
{
    CompleteHostTypeProcessor(Table inTable, boolean inIsSingleResult)
    {
       super(inTable, inIsSingleResult);
    }


    /**
     * Used by our object factory, do not remove.
     */
    private CompleteHostTypeProcessor()
    {
       super();
    }


    /**
     * Overriden to load the external data for the <code>HostTypeImpl</code>
     * objects retrieved by the query.
     *
     * <p>
     *
     * @return a Vector of complete host type information.
     */
    public Vector getResults()
        throws PersistenceManagerException
    {
        // Loads external data for all results in one batch; this must run before mapResults
        // converts each element.
        HostTypeImpl.loadExternalDataMS(mResults);

        // all the external data has been loaded, now replace the
        // HostType objects with their CompleteHostType equivalents
        mapResults();
        
        return super.getResults();
    }

    protected Object mapObject(Object inObject)
        throws PersistenceManagerException
    {
        // Assumes every result is a HostTypeImpl; any other type throws ClassCastException.
        HostTypeImpl tmpHostType = (HostTypeImpl)inObject;
        return tmpHostType.getCompleteViewMS();
    }

}
