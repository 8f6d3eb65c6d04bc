package com.ellebex.rolloutexpress.executor.target;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ConstraintViolationException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.ReEntrantTransaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

/**
 * Persistent implementation of a <tt>Target</tt>.  Not intended for public
 * consumption, created only to support persistence of targets.
 *
 */
class TargetImpl extends PersistentBean implements SummaryTarget {

    //*************************************************************************
    // Persistent fields
    //*************************************************************************

    /**
     * The host ID of the host which was used to initailly create this target
     */
    private HostID mInitialHostID;

    /**
     * The host ID of the current host associated with this target.  This
     * may differ from the iinitial hostID if the target has been synchronized.
     */
    private HostID mCurrentHostID;

    /**
     * The host ID of the host which holds the physical home of this target
     */
    private HostID mPhysicalHostID;








    //*************************************************************************
    // Constructors
    //*************************************************************************

    /**
     * Default constructor for TargetImpl (required by Persistent objects)
     */
    private TargetImpl() {
        super();
    }


    /**
     * Create a TargetImpl with the supplied host IDs
     *
     * @param initial the initial host ID associated with this new target.
     * @param current the current host ID associated with this new target.
     * @param physical the physical host ID associated with this new target.
     */
    private TargetImpl(HostID initial, HostID current, HostID physical) {
        // No null checks; the hosts are stored exactly as given.
        super();
        setInitialHostID(initial);
        setCurrentHostID(current);
        setPhysicalHostID(physical);
    }


    /**
     * Create a target from the given supplied host identifiers.  If the target
     * already exists, the existing target is returned.
     *
     * @param initial the initial host ID associated with this new target.
     * @param current the current host ID associated with this new target.
     * @param physical the physical host ID associated with this new target.
     *
     * @return the new target created
     *
     * @throws PersistenceManagerException
     * @throws RPCException
     */
    static TargetImpl create(HostID initial,
                             HostID current,
                             HostID physical)
        throws PersistenceManagerException, RPCException {

        // A lookup first means the common case, an existing target, needs no insert.
        try {
            // see if this target has already been created...
            return selectByHosts(initial, current, physical);
        } catch (NoResultsFoundException nrfe) {
            // Not found, so attempt to create it...
        }

        // Another caller may insert the same host triple between the lookup above and this save.
        TargetImpl result = new TargetImpl(initial, current, physical);
        try {
            result.save();

        } catch (ConstraintViolationException cve) {
            String code = cve.getROXMessage().getKey();
            // Losing that race trips the unique-hosts constraint. The row that won is then
            // selected and returned. Any other constraint violation is rethrown unchanged.
            if ("pm.constraint.c_target_unique_hosts".equals(code)) {
                // it appears that there is an existing target which is about
                // to fall into our lap, select it and supply it as the result.
                result = selectByHosts(initial, current, physical);

            } else {
                // something else went wrong...
                throw cve;
            }
        }

        return result;
    }


    /**
     * Select a SummaryTarget by a combination of host IDs.
     */
    private static TargetImpl selectByHosts(HostID initial,
                                            HostID current,
                                            HostID physical)
        throws PersistenceManagerException, RPCException {

        // Throws NoResultsFoundException when no target has this exact triple. create() relies on
        // that to decide to insert.
        return (TargetImpl) SingleTargetQuery
            .byHosts(initial, current, physical).selectSummaryView();
    }


    //*************************************************************************
    // Implementation of ObjectCacheKey Interface
    //*************************************************************************


    public ObjectID getObjectID() {
        // Cache key for this bean: the target's own TargetID.
        return getID();
    }

    //*************************************************************************
    // Implementation of Summary Target Interface
    //*************************************************************************

    /**
     * Returns the ID for this target.
     */
    public TargetID getID() {
        return (TargetID) super.getObjectID();
    }



    /**
     * Returns the host ID used to create this target initially
     */
    public HostID getInitialHostID() {
        return mInitialHostID;
    }


    /**
     * Sets the host ID used to create this target initially
     */
    private void setInitialHostID(HostID hostID) {
        mInitialHostID = hostID;
    }


    /**
     * Returns the current host ID to which this target is mapped.
     */
    public HostID getCurrentHostID() {
        return mCurrentHostID;
    }


    /**
     * Sets the current host ID which to which this target is mapped
     */
    private void setCurrentHostID(HostID hostID) {
        mCurrentHostID = hostID;
    }

    /**
     * Returns the physical host ID associated with this target.
     */
    public HostID getPhysicalHostID() {
        return mPhysicalHostID;
    }


    /**
     * Sets the physical host ID associated with this target.
     */
    private void setPhysicalHostID(HostID hostID) {
        mPhysicalHostID = hostID;
    }

    /**
     * Returns the host of the specified host type for this target.
     *
     * @param type the TargetType of the desired host.
     *
     * @return the desired host of the specified host type for this target.
     *         Note: this will return null if passed an invalid instance of
     *         <tt>TargetType</tt>.
     */
    public HostID getHostID(TargetType type) {
        // type must not be null; null throws NullPointerException here. A type other than the
        // three constants yields null.
        if (type.equals(TargetType.INITIAL)) {
            return getInitialHostID();

        } else if (type.equals(TargetType.CURRENT)) {
            return getCurrentHostID();

        } else if (type.equals(TargetType.PHYSICAL)) {
            return getPhysicalHostID();
        }

        return null;
    }

    /**
     * Packages the superclass save as a transaction that retryOnDeadlock can run again.
     */
    private class ReEntrantSave implements ReEntrantTransaction {
        private PersistContext mCtx;

        ReEntrantSave(PersistContext inCtx) {
            mCtx = inCtx;
        }

        public Object execute() throws PersistenceManagerException {
            // Calls the superclass saveMS directly. Calling the overridden saveMS here would
            // recurse into the retry wrapper.
            TargetImpl.super.saveMS(mCtx);
            return null;
        }
    }

    private void save() throws PersistenceManagerException, RPCException {
        saveRPC(null);
    }

    protected void saveMS(PersistContext context)
        throws PersistenceManagerException
    {
        // The whole save is retried when it hits a database deadlock.
        retryOnDeadlock(new ReEntrantSave(context));
    }
}
