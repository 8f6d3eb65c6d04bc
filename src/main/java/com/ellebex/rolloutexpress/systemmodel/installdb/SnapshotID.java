package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.RPCTransaction;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.util.logger.Logger;

/**
 * Typed ID for Snapshot. New instances come from ID_FACTORY, whose newInstance builds SnapshotID
 * objects.
 */
public class SnapshotID extends ObjectID {
    
    private SnapshotID() {
    }

    public SnapshotID(String key) {
	super(key);
    }
    
    public SingleSnapshotQuery getByIDQuery() {
	return new SingleSnapshotQuery(this);
    }
    
    public static SnapshotID generateID() {
	// The cast relies on ID_FACTORY creating instances through its newInstance override.
	return (SnapshotID) ID_FACTORY.generateObjectID();
    }
    
    private static final IDFactory ID_FACTORY = new IDFactory();
    
    public static class IDFactory extends ObjectIDFactory {
	protected ObjectID newInstance(String inID) {
	    return new SnapshotID(inID);
	}
    }
    
    /**
     * Checks whether this snapshot may be deleted.
     *
     * If the installed component this snapshot is based off of is
     * installed and is not going to be deleted afterwards, the
     * snapshot is in use and an ObjectInUseException is thrown.
     * 
     * @param inContext the DeleteSessionContext that will be performing
     *                  possible object deletions.
     * @param inDependentContainer the dependent container for this deletion.
     * @param inPostDependentContainer the post dependent container for this
     *                                 deletion.
     * @throws PersistenceManagerException
     */
    public void findDependentObjects(DeleteSessionContext 
	                                  inContext, 
                                          DeleteSessionDependentContainer 
                                          inDependentContainer,
				          DeleteSessionDependentContainer 
                                          inPostDependentContainer) 
	throws PersistenceManagerException
    {
	if (Logger.isDebugEnabled("persist.objectdeletion")) {
	    Logger.debug("Examining Snapshot " +
		         this.toString() +
		         " for dependent objects",
		         "persist.objectdeletion");
	}

        // The deletion of this snapshot is only allowed under two
        // conditions:
        //
        // 1) The installed component that this snapshot is based off of
        //    is not installed
        //
        // 2) The installed component that this snapshot is based off of
        //    is installed but is going to be deleted after this snapshot.
	try { 
	    // Reloads the snapshot to learn which installed component it is based on.
	    Snapshot s = getByIDQuery().select();
            // A snapshot with no installed component ID never blocks its own deletion.
            if (s.getInstalledComponentID() != null) {
                InstalledComponent ic = 
                    s.getInstalledComponentID().getByIDQuery().select();

                // Check to see if the installed component that this snapshot
                // is based off of is installed and if it is, if it is marked
                // for deletion afterwards
                if (ic.isInstalled() && 
                    !inContext.objectWillBeDeletedAfter(ic.getID(), this)) {
                    if (Logger.isDebugEnabled("persist.objectdeletion")) {
                        Logger.debug("Snapshot is in use by installed " + 
                                     "component",
                                     "persist.objectdeletion");
                    }
                    // A non-deleted installed component uses this snapshot.
                    throw new ObjectInUseException(
                        new ROXMessage("pm.OBJECT_IN_USE"),
                        new UsingObject[] {new InstalledComponentBean(
                                              ic.getRootContainerID())});
                }
            }
        } catch (RPCException rpce) {
            // RPC failures are wrapped so callers handle only PersistenceManagerException.
            throw new PersistenceManagerException(rpce);
        }
    }
    
    /**
     * Returns a set containing only this ID.
     */
    protected IDResolvingTypedSet getIDResolvingTypedSet() 
	throws PersistenceManagerException 
    {
	// A set of just this ID, so the deletion framework can resolve it with a multi-snapshot query.
	SnapshotIDSet idset = new SnapshotIDSet();
	idset.add(this);
	return idset;
    }
    
    public void addVisitedHostMS(HostID inHostID) 
	throws PersistenceManagerException, RPCException
    {
        // Records that this snapshot has visited the host by adding a snapshot-to-host link row.
        SnapshotToHostLinkSQLOps.DEFAULT.addLink(this, inHostID);
    }
    
    protected void deleteMS(final PersistContext context)
	throws PersistenceManagerException
    {
	// Link removal and row deletion run inside one transaction.
	transactMS(new Transaction() {
	    public Object execute() throws PersistenceManagerException {
		trDeleteMS(context);
		return null;
	    }
	});
    }
    
    private void trDeleteMS(PersistContext context)
	throws PersistenceManagerException 
    {
	// Link rows go first so none remain pointing at a snapshot whose row is already gone.
	SnapshotToHostLinkSQLOps.DEFAULT.removeLinks(this);
	super.deleteMS(context);
    }
    
    public HostID[] getVisitedHosts() 
	throws PersistenceManagerException, RPCException
    {
	// The lookup runs as an RPC transaction. The array comes back inside HostIDArrayWrapper
	// because executeMS must return a PersistContext.
	return ((HostIDArrayWrapper) transactRPC(
	    new SnapshotHostRetrieveTxn(this))).getHostIDs();
    }
    
    private static class SnapshotHostRetrieveTxn extends RPCTransaction {
	public SnapshotHostRetrieveTxn(SnapshotID inSnapshotID) {
	    mSnapshotID = inSnapshotID;
	}
	
	private SnapshotID mSnapshotID;

	protected PersistContext executeMS() throws PersistenceManagerException
        {
	    return new HostIDArrayWrapper(SnapshotToHostLinkSQLOps.DEFAULT.
		getVisitedHosts(mSnapshotID));
        }

	private SnapshotHostRetrieveTxn() {}
    }

    /**
     * Exists only to carry the host ID array through the PersistContext return type.
     */
    private static class HostIDArrayWrapper extends PersistContext {
	private HostID[] mHostIDs;
	
	public HostID[] getHostIDs() {
	    return mHostIDs;
	}
	
	public HostIDArrayWrapper(HostID[] inHostIDs) {
	    mHostIDs = inHostIDs;
	}
	
	private HostIDArrayWrapper() {}
    }
}
