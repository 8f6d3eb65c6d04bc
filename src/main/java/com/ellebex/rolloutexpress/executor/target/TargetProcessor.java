package com.ellebex.rolloutexpress.executor.target;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * A processor for building Target objects.  Resolves the hosts of the
 * retrieved targets and creates targets from them (supplying the resolved
 * host information).
 *
 */
public class TargetProcessor extends BeanProcessor {


    //*************************************************************************
    // Private data
    //*************************************************************************

    private transient HostResolver mResolver;



    //*************************************************************************
    // Constructors
    //*************************************************************************


    /**
     * Constructor
     *
     * @param inTable table used for retrieving objects in this query
     * @param isSingle whether this query will return a single or multiple objects
     */
    public TargetProcessor(Table inTable, boolean isSingle) {
        super(inTable, isSingle);
    }


    private TargetProcessor() { }


    public Vector getResults() throws PersistenceManagerException {
        try {
            // All fetched targets have their hosts resolved in one batch. This must happen before
            // mapResults(), because mapObject builds each Target from mResolver.
            mResolver = new HostResolver();
            mResolver.resolveHostsForTargets(mResults.elements());

            mapResults();

            return super.getResults();

        } catch (RPCException rpce) {
            throw new PersistenceManagerException(rpce);
        }
    }



    //*************************************************************************
    // Methods
    //*************************************************************************

    protected Object mapObject(Object obj) throws PersistenceManagerException {
        try {
            // Relies on mResolver having been set by getResults().
            return new Target((TargetImpl) obj, mResolver);
        } catch (RPCException rpce) {
            throw new PersistenceManagerException(rpce);
        }
    }
}
