/*
 * Defines the persistent record of one snapshot taken for an installed component. It holds a name,
 * an install order, the type name of the extension that created it, and a status that starts as
 * CREATED. The public constructor sets each field through private setters, which reject a null
 * component ID or name. Only the status can change after construction, so the other fields stay as
 * built. The snapshot's ID comes from the persistent base class, narrowed to SnapshotID, and save
 * hands the whole object to saveRPC.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

public class Snapshot extends PersistentBean implements UsingObject {
    /**
     * Leaves every field at its default except status, which is still initialised to CREATED by
     * its field initializer.
     */
    private Snapshot() {
    }

    public Snapshot(InstalledComponentID installedComp,
                    String name,
                    int order,
                    String creatorExtendsTypeName)
    {
        // The component ID is checked first, so a null component ID throws before the name is
        // looked at; a null name throws after the ID was set, but the half-built object is never
        // returned.
        setInstalledComponentID(installedComp);
        setName(name);
        setInstallOrder(order);
        setCreatorExtendsTypeName(creatorExtendsTypeName);
    }

    public ObjectID getObjectID() {
        return getID();
    }

    public SnapshotID getID() {
        // The cast throws ClassCastException if the base class holds an ID of any other type.
        return (SnapshotID) super.getObjectID();
    }
    
    private InstalledComponentID mInstalledComponentID;
    public InstalledComponentID getInstalledComponentID() {
        return mInstalledComponentID;
    }
    private void setInstalledComponentID(InstalledComponentID installedComponentID) {
        if (installedComponentID == null) {
            throw new NullPointerException();
        }
        mInstalledComponentID = installedComponentID;
    }

    private String mName;
    public String getName() {
        return mName;
    }
    private void setName(String name) {
        if (name == null) {
            throw new NullPointerException();
        }
        mName = name;
    }
    
    /**
     * The description is the name itself, so two snapshots with equal names describe themselves
     * the same way.
     */
    public String getDescription() {
        return getName();
    }
    
    private int mInstallOrder;
    public int getInstallOrder() {
        return mInstallOrder;
    }
    /**
     * Any int is accepted, negative or zero included; no range or uniqueness is checked here.
     */
    private void setInstallOrder(int installOrder) {
        mInstallOrder = installOrder;
    }

    private SnapshotStatus mStatus = SnapshotStatus.CREATED;
    public SnapshotStatus getStatus() {
	return mStatus;
    }
    /**
     * No null check, unlike the name and component setters, so a null status can be stored.
     */
    public void setStatus(SnapshotStatus status) {
	mStatus = status;
    }
    
    private String mCreatorExtendsTypeName;
    
    /**
     * Returns the type name of the extension that created this snapshot.
     */
    public String getCreatorExtendsTypeName() {
        return mCreatorExtendsTypeName;
    }
    /**
     * May be null; only the component ID and the name are required.
     */
    private void setCreatorExtendsTypeName(String creatorExtendsTypeName) {
        mCreatorExtendsTypeName =  creatorExtendsTypeName;
    }

    public int getUpdateCount()
    {
      return super.getUpdateCount();
    }

    public void setUpdateCount(int updateCount)
    {
      super.setUpdateCount(updateCount);
    }

    /**
     * Save a new snapshot object.
     */
    public void save()
	throws PersistenceManagerException, RPCException
    {
	// Delegates entirely to saveRPC with a null argument; persistence and RPC failures propagate
	// unchanged to the caller.
	saveRPC(null);
    }
    
    /**
     * Formats data in this object, for example "name=backup(1) of ICID ...".
     *
     * @return Text describing this snapshot.
     */
    public String toString()
    {
        StringBuffer output;
        
        output = new StringBuffer();

        // For name "backup", order 1 and a component ID printing as X this builds "name=backup(1)
        // of ICID X"; a null field appends the text "null".
        output.append("name=").append(mName);
        output.append("(").append(mInstallOrder).append(")");
        output.append(" of ICID ").append(mInstalledComponentID);
        
        return output.toString();
    }
    
}
