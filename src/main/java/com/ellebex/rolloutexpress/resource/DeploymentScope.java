package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.resource.exception.ResourceCallbackException;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

// Acts as an interface to the SystemModel's host relationships.
// SystemModeler should subclass Scope class and implement the
// innerExec() method; calling exec() registers the resources as
// deploying, runs innerExec(), and then unregisters them.

/**
 * Interface to the Resource Management sub-system.
 * To use, simply subclass this Scope object, overriding the
 * <code>innerExec</code> method, then invoke the <code>exec</code> method,
 * which will register the resources as deploying on the hosts, execute the code,
 * and then unregister the resources, all as one fell swoop.
 * <p/>
 * Scope objects are thread-safe.
 */
public abstract class DeploymentScope {
    /**
     * Store the set of resources being used and deployers using them
     */
    private static final DeployMetaDbase mDeployMetaDbase = new DeployMetaDbase();

    //##################################################################################
    //	Instance Variables
    //##################################################################################

    private ResourceSubsysImpl mRsrcCtx;

    private Host[] mHosts;

    private RsrcInfo[] mRsrcInfos;

    //##################################################################################
    //	Public Methods
    //##################################################################################


    /**
     * Construct a Scope object which will apply the specified set of
     * resources to the set of hosts.
     *
     * @param inHosts      the set of hosts that are going to receive the resources
     * @param inRsrcInfos  the set of resources that will be applied to the hosts
     * @param inRsrcCtx    the rsrc context to operate within
     */
    public DeploymentScope(ResourceSubsystem inRsrcCtx,
                           Host[] inHosts,
                           RsrcInfo[] inRsrcInfos)
            throws ResourceException {
        // remove the heavy burden of checking in the MultiHostRsrcDbase class
        if (inHosts == null || inRsrcInfos == null) {
            // Only the arrays themselves are checked. Null elements fail later, during
            // registration.
            throw new NullPointerException();
        }

        mRsrcCtx = inRsrcCtx.getImpl();

        // make sure that we're only running off the server
        if (!mRsrcCtx.isServer()) {
            // Deployment tracking exists only on the server; any other context is rejected with
            // rsrc.msg0443.
            throw new ResourceException("rsrc.msg0443");
        }

        // The arrays are kept by reference, not copied. Changing them between beginDeployments and
        // endDeployments would make the removals differ from the additions.
        mHosts = inHosts;
        mRsrcInfos = inRsrcInfos;
    }

    /**
     * To be implemented by a subclasser. This is the trap door method
     * that {@link #exec} runs while the resources are registered.
     *
     * @return Object that has meaning within the scope of the sub-class
     */
    public abstract Object innerExec()
            throws ResourceCallbackException;

    /**
     * Executes <code>innerExec</code> in-between calls to register the resources
     * as deploying on the hosts, and then to de-register them. Returns the
     * return value of <code>innerExec</code>. This method is thread safe.
     *
     * @return the return value of innerExec
     */
    public Object exec()
            throws ResourceException {
        Object theResult = null;
        boolean didSucceed = false;
        // Registration runs before the try, so endDeployments is reached only after
        // beginDeployments returned.
        beginDeployments();
        try {
            theResult = innerExec();
            // Set only when innerExec returns normally. The finally block uses it to choose which
            // exception propagates.
            didSucceed = true;
        } finally {
            try {
                endDeployments();
            } catch (ResourceException re) {
                // if the innerExec was successful, then we should rethrow at thie
                // point, else let the original exception be thrown
                if (didSucceed) {
                    // An unregister failure is rethrown only after a successful innerExec.
                    // Otherwise the exception from innerExec propagates, and this one is dropped.
                    throw re;
                }
            }
        }

        return theResult;
    }

    //##################################################################################
    //	Private Methods
    //##################################################################################

    /**
     * Registers every resource of this scope as deploying on every host.
     */
    private void beginDeployments()
            throws ResourceException {
        // get the host/resource database for this resource context and
        // hold its lock while updating it
        MultiHostRsrcDbase theMultiHostRsrcDbase = mDeployMetaDbase.get(mRsrcCtx);
        // This is the same per-context object that isResourceDeployingOnHost locks. A query
        // therefore sees either none or all of one scope's registrations.
        synchronized (theMultiHostRsrcDbase) {
            int i = 0;
            int j = 0;
            boolean theAllAdded = false;
            try {
                // add all the rsrc ids to this host's dbase
                for (i = 0; i < mHosts.length; i++) {
                    j = 0;
                    SingleHostRsrcDbase theDbase = theMultiHostRsrcDbase.get(mHosts[i].getID());
                    for (j = 0; j < mRsrcInfos.length; j++) {
                        // Every host/resource pair added here is removed by the same pair in
                        // endDeployments. A resource listed twice is added twice.
                        theDbase.add(mRsrcInfos[j].getResourceID());
                    }
                }
                theAllAdded = true;
            } finally {
                if (!theAllAdded) {
                    // remove the pairs that were added before the failure
                    for (int k = 0; k <= i && k < mHosts.length; k++) {
                        int theCount = (k < i) ? mRsrcInfos.length : j;
                        if (theCount > 0) {
                            SingleHostRsrcDbase theDbase = theMultiHostRsrcDbase.get(mHosts[k].getID());
                            for (int m = 0; m < theCount; m++) {
                                theDbase.rmv(mRsrcInfos[m].getResourceID());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unregisters every resource of this scope from every host.
     *
     * @throws ResourceException if there is an internal error
     */
    private void endDeployments()
            throws ResourceException {
        // get the host/resource database for this resource context and
        // hold its lock while updating it
        MultiHostRsrcDbase theMultiHostRsrcDbase = mDeployMetaDbase.get(mRsrcCtx);
        synchronized (theMultiHostRsrcDbase) {
            // remove all the rsrc ids from this host's dbase
            for (int i = 0; i < mHosts.length; i++) {
                SingleHostRsrcDbase theDbase = theMultiHostRsrcDbase.get(mHosts[i].getID());
                for (int j = 0; j < mRsrcInfos.length; j++) {
                    // Mirrors beginDeployments over the same hosts and resources, so each add has
                    // exactly one matching rmv.
                    theDbase.rmv(mRsrcInfos[j].getResourceID());
                }
            }
        }
    }

    /**
     * Identifies whether a resource is currently being deployed on a host.
     *
     * @param inRsrcCtx     the resource context to operate within
     * @param inResourceID  the resource id
     * @param inHostID      the host id
     * @return true if the resource's use count on the host is non-zero
     */
    static boolean isResourceDeployingOnHost(ResourceSubsysImpl inRsrcCtx,
                                             ResourceID inResourceID,
                                             HostID inHostID) {
        MultiHostRsrcDbase theMultiHostRsrcDbase = mDeployMetaDbase.get(inRsrcCtx);

        boolean inUse;
        synchronized (theMultiHostRsrcDbase) {
            SingleHostRsrcDbase theDbase = theMultiHostRsrcDbase.get(inHostID);

            // A non-zero count means at least one scope is between its begin and end for this
            // resource on this host.
            inUse = (theDbase.getUseCount(inResourceID) != 0);
        }

        return inUse;
    }
}
