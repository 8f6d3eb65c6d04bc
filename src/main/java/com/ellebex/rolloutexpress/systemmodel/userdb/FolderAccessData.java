package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * The access data of one folder: its owner group and one permission item per group. Mapped to
 * the client API's com.sun.n1.sps.model.folder.FolderAccessData by name (CommandManagerImpl).
 */
public class FolderAccessData implements RPCSerializable, Cloneable {

    public FolderAccessData() {
    }

    public GroupID getOwnerID() {
        return mOwnerID;
    }

    public void setOwnerID(GroupID inOwnerID) {
        mOwnerID = inOwnerID;
    }

    /**
     * Replaces any item held for the same group.
     */
    public void addACL(FolderPermissionItem inItem) {
        mACLs.put(inItem.getGroupID(), inItem);
    }

    public void removeACL(GroupID inGroupID) {
        mACLs.remove(inGroupID);
    }

    public FolderPermissionItem getACL(GroupID inGroupID) {
        return (FolderPermissionItem) mACLs.get(inGroupID);
    }

    public GroupIDSet getACLGroups() {
        return new GroupIDSet(mACLs.keySet());
    }

    public FolderPermissionItem[] getAllACLs() {
        return (FolderPermissionItem[]) mACLs.values().toArray(new FolderPermissionItem[mACLs.size()]);
    }

    public void clearACLs() {
        mACLs.clear();
    }

    /**
     * Same owner and the same items, not counting items that grant nothing.
     */
    public boolean equalsIgnoreEmptyItems(FolderAccessData inOther) {
        return inOther != null &&
            (mOwnerID == null ? inOther.mOwnerID == null : mOwnerID.equals(inOther.mOwnerID)) &&
            nonEmptyItems().equals(inOther.nonEmptyItems());
    }

    private Hashtable nonEmptyItems() {
        Hashtable result = new Hashtable();
        for (Iterator i = mACLs.values().iterator(); i.hasNext(); ) {
            FolderPermissionItem item = (FolderPermissionItem) i.next();
            if (!item.isEmpty())
                result.put(item.getGroupID(), item);
        }
        return result;
    }

    /**
     * The copy holds copies of the items, so changing one leaves the other untouched.
     */
    public Object clone() {
        try {
            FolderAccessData copy = (FolderAccessData) super.clone();
            copy.mACLs = new Hashtable();
            for (Iterator i = mACLs.values().iterator(); i.hasNext(); )
                copy.addACL((FolderPermissionItem) ((FolderPermissionItem) i.next()).clone());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public String toString() {
        return "FolderAccessData{mOwnerID=" + mOwnerID + ", mACLs=" + mACLs.values() + "}";
    }

    private GroupID   mOwnerID = null;
    private Hashtable mACLs = new Hashtable();
}
