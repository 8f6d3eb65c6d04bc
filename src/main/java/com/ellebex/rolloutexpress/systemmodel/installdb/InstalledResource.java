package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.resource.ResourceID;

/**
 * Container of the data for a row of InstalledResourceTable.  Instances cannot
 * be modified at this time.  To modify, delete the existing instance and save a
 * new instance.
 *
 */
public class InstalledResource implements RPCSerializable, HasObjectID
{
    /**
     * The only state. Every getter delegates to it, so a null data object makes every getter throw
     * NullPointerException.
     */
    private PersistentInstalledResource mData;

    private InstalledResource()
    {
    }

    public InstalledResource(PersistentInstalledResource data)
    {
        setData(data);
    }

    public InstalledResourceID getID()
    {
        // The row's object ID must be an InstalledResourceID, or the cast fails.
        return (InstalledResourceID)getData().getObjectID();
    }

    public ObjectID getObjectID()
    {
        // Same value as getID, through the untyped HasObjectID interface.
        return getID();
    }
    
    public InstalledComponentID getInstalledComponentID()
    {
        return getData().getInstalledComponentID();
    }
    
    public ResourceID getResourceID()
    {
        return getData().getResourceID();
    }
    
    public String getInstallPath()
    {
        return getData().getInstallPath();
    }

    public boolean equalsData( InstalledResource other )
    {
        // Compares the wrapped row data, not just the IDs. A null other throws
        // NullPointerException.
        return this.getData().equalsData(other.getData());
    }
    
    /**
     * @returns the non-public data field
     */
    PersistentInstalledResource getData()
    {
        return this.mData;
    }
    
    private void setData(PersistentInstalledResource data)
    {
        this.mData = data;
    }

    public String toString()
    {
        // Delegates to the wrapped row, so it throws when the data is null.
        return getData().toString();
    }
}
