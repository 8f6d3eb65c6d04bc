package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * This is the base class for all the objectIDs associated with a
 * PersistentBean that holds true versioned data.
 */
public class VersionedObjectID extends ObjectID
{
    protected VersionedObjectID()
    {
        super();
    }

    protected VersionedObjectID(String idString)
    {
        super(idString);
    }

    /**
     * updates the visibility of a VersionedObject using an RPC call.
     */
    protected void updateVisibilityRPC( Visibility inVisibility,
                                        PersistContext context )
        throws PersistenceManagerException, RPCException
    {
        // The RPC variants send the call and the context through the remote services. The MS
        // variants below call the bean manager directly.
        PersistentBean.getRPCServices().updateVisibility(this,inVisibility,context);
    }

    /**
     * updates the visibility of all versions of a VersionedObject using an
     * RPC call.
     */
    protected void updateVisibilityAllVersionsRPC( Visibility inVisibility,
                                                  PersistContext context )
        throws PersistenceManagerException, RPCException
    {
        PersistentBean.getRPCServices().updateVisibilityAllVersions(this,inVisibility,context);
    }


    /**
     * updates the visibility of a versioned object.
     */
    protected void updateVisibilityMS( Visibility inVisibility,
                                       PersistContext context )
        throws PersistenceManagerException
    {
        // Only this ID and the visibility reach the bean manager; the context is not forwarded.
        PersistenceManager.getBeanManager().updateVisibility(this,inVisibility);
    }


    /**
     * updates the visibility of all versions of a versioned object.
     */
    protected void updateVisibilityAllVersionsMS( Visibility inVisibility,
                                                 PersistContext context )
        throws PersistenceManagerException
    {
        PersistenceManager.getBeanManager().updateVisibilityAllVersions(this,inVisibility);
    }

    
    /**
     * checks to see whether the specified versioned object is in use.
     */
    protected void checkVersionedObjectInUse(DeleteSessionContext inContext)
        throws PersistenceManagerException, RPCException
    {
        // The in-use check always goes through the remote services, with the delete session
        // context passed along.
        PersistentBean.getRPCServices().checkVersionedObjectInUse(this,inContext);
    }
}
