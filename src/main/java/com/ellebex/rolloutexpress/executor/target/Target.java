/*
 * Couples a stored target record, which holds only the three host IDs, with resolved Host objects
 * for its initial, current and physical roles. New targets come from create, which resolves the
 * initial and current hosts, walks the current host's parent chain to find the physical host, and
 * requires that host to have an app RA before building the record. Targets read back from storage
 * use the package constructor, which resolves all three IDs through a HostResolver. Every Host
 * getter hands out a clone, so callers cannot change the hosts this object holds.
 */
package com.ellebex.rolloutexpress.executor.target;

import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

public class Target
    implements com.ellebex.rolloutexpress.executor.target.SummaryTarget
{

    /**
     * Denormalized version of target object
     */
    private TargetImpl mTargetImpl;

    private Target()
    {

    }

    private Target(TargetImpl inTargetImpl, Host       inInitialHost,
                                            Host       inCurrentHost,
                                            Host       inPhysicalHost)
    {
        setImpl( inTargetImpl );
        setInitialHost( inInitialHost   );
        setCurrentHost( inCurrentHost   );
        setPhysicalHost( inPhysicalHost );
    }

    Target(TargetImpl inTargetImpl, HostResolver inHostResolver)
        throws PersistenceManagerException, RPCException
    {
        // Each getHost call may query the database on a cache miss; filling the resolver first
        // with resolveHostsForTargets turns these calls into cache hits.
        this(inTargetImpl,
             inHostResolver.getHost(inTargetImpl.getInitialHostID()),
             inHostResolver.getHost(inTargetImpl.getCurrentHostID()),
             inHostResolver.getHost(inTargetImpl.getPhysicalHostID()));
    }

    public static Target create(HostID          inInitialID,
                                HostID          inCurrentID,
                                HostResolver    inHostResolver)
        throws PersistenceManagerException, RPCException, PlanExecutionException
    {
        Host         initialHost         = inHostResolver.getHost( inInitialID  );
        Host         currentHost         = inHostResolver.getHost( inCurrentID  );
        // The physical host is found from the current host's parents, not from the initial host.
        Host         physicalHost        = getPhysical( currentHost, inHostResolver );

        // The app RA must sit on the physical host; the exception reports the physical host's name
        // together with the current host's name.
        if ( physicalHost.getAppRA() == null )
        {
            throw new NoRAOnHostException( physicalHost, currentHost.getName() );
        }

        // The IDs are read back from the resolved hosts, so the stored record names exactly the
        // hosts this Target holds.
        TargetImpl implTarget =
            TargetImpl.create( initialHost.getID(),
                               currentHost.getID(),
                               physicalHost.getID() );

        return new Target( implTarget,
                           initialHost,
                           currentHost,
                           physicalHost  );
    }

    /**
     * Follows the parent chain up to the host that has no parent.
     */
    private static Host   getPhysical( Host         inLogical,
                                       HostResolver inHostResolver  )
        throws PersistenceManagerException, RPCException
    {
        // Example: if current host C has parent B, and B has parent A with no parent, the loop
        // fetches B, then A, and returns A; a host with no parent is its own physical host.
        Host theHost = inLogical;
        HostID parentID = theHost.getParentHostID();
        while ( parentID != null ) {
            theHost = inHostResolver.getHost( parentID );
            parentID = theHost.getParentHostID();
        }
        return theHost;
    }

    private TargetImpl getImpl()
    {
       return mTargetImpl;
    }

    private void setImpl(TargetImpl inTargetImpl)
    {
       mTargetImpl = inTargetImpl;
    }

    public ObjectID getObjectID() {
        return getImpl().getObjectID();
    }

    public TargetID getID() {
        return getImpl().getID();
    }

    public HostID getInitialHostID()
    {
       return getImpl().getInitialHostID();
    }


    public HostID getCurrentHostID()
    {
       return getImpl().getCurrentHostID();
    }

    public HostID getPhysicalHostID()
    {
       return getImpl().getPhysicalHostID();
    }

    public HostID getHostID( TargetType inTargetType ) {
        return getImpl().getHostID( inTargetType );
    }

    public Host getInitialHost()
    {
        // Clones on every call, so edits a caller makes never reach the stored host.
        return (Host)mInitialHost.clone();
    }

    private void setInitialHost( Host             inInitial )
    {
        mInitialHost          = inInitial;
    }

    public Host getCurrentHost()
    {
        return (Host)mCurrentHost.clone();
    }

    private void setCurrentHost(Host             inCurrent)
    {
        mCurrentHost = inCurrent;
    }

    public Host getPhysicalHost()
    {
        return (Host)mPhysicalHost.clone();
    }

    private void setPhysicalHost(Host             inPhysical)
    {
        mPhysicalHost          = inPhysical;
    }

    public Host getHost(TargetType inType)
    {
        if ( inType.equals(TargetType.INITIAL)  )
        {
            return getInitialHost();
        }

        if ( inType.equals(TargetType.CURRENT)  )
        {
            return getCurrentHost();
        }

        if ( inType.equals(TargetType.PHYSICAL) )
        {
            return getPhysicalHost();
        }

        // Any type other than the three known ones yields null rather than an exception.
        return null;
    }

    /**
     * These are set only through the private constructor; both creation paths fill them from
     * HostResolver.getHost, which returns clones.
     */
    private Host mInitialHost;
    private Host mCurrentHost;
    private Host mPhysicalHost;

    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Each name is read through the cloning getters, so every call makes three Host copies.
        buf.append("[initial: ").append(getInitialHost().getName())
           .append(", ");
        buf.append("current: ").append(getCurrentHost().getName())
           .append(", ");
        buf.append("physical: ").append(getPhysicalHost().getName())
           .append(", ");
        buf.append("targetID: ").append(getID()).append("]");
        return buf.toString();
    }
}
