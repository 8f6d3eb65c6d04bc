/*
 * Holds one group's editable folder rights as flags and host set IDs. The group ID is fixed and
 * non-null from construction. Write reads as also granting autorun and checkin. Execute and
 * delete-history each take one of two forms, a specific host set or all hosts, and each setter
 * clears the other form. Equality follows the getters' view, so flags hidden by write are not
 * compared.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;

/**
 * modifiable version of FolderPermission, before its converted to
 * open ended list representation.  method names that return booleans
 * are implied in their logic.  ie. a write assignment implies autorun
 * and checkin, so isAutoRun() and isCheckin() return true whenever
 * isWrite() does
 *
 */
public class FolderPermissionItem implements RPCSerializable, Cloneable {

    public GroupID getGroupID() {
        return mGroupID;
    }

    /**
     * Rejecting null here lets hashCode and equals dereference mGroupID without checks.
     */
    private void setGroupID(GroupID inGroupID) {
        if (inGroupID == null) {
            throw new NullPointerException();
        }

        mGroupID = inGroupID;
    }

    public boolean isWrite() {
        return mWrite;
    }

    public void setWrite(boolean inWrite) {
        mWrite = inWrite;
    }

    /**
     * The stored autorun flag is kept when write is set, so clearing write later reveals it again;
     * isCheckin works the same way.
     */
    public boolean isAutoRun() {
        return mWrite || mAutoRun;
    }

    public void setAutoRun(boolean inAutoRun) {
        mAutoRun = inAutoRun;
    }

    public boolean isCheckin() {
        return mWrite || mCheckin;
    }

    public void setCheckin(boolean inCheckin) {
        mCheckin = inCheckin;
    }

    /**
     * Choosing a host set turns off the all-hosts form; passing null leaves neither execute form
     * set.
     */
    public void setExecute(HostSetID inHostSetID) {
        mExecuteHostSet = inHostSetID;
        mExecuteAllHosts = false;
    }

    public HostSetID getExecute() {
        return mExecuteHostSet;
    }

    /**
     * Clears the host set even when passed false, so setExecuteAllHosts(false) removes both
     * execute forms.
     */
    public void setExecuteAllHosts(boolean inExecute) {
        mExecuteAllHosts = inExecute;
        mExecuteHostSet = null;
    }

    public boolean isExecuteAllHosts() {
        return mExecuteAllHosts;
    }


    /**
     * Same exclusive pairing as execute, applied to delete-history.
     */
    public void setDeleteHistory(HostSetID inHostSetID) {
        mDelHistoryHostSet = inHostSetID;
        mDelHistoryAllHosts = false;
    }

    public HostSetID getDeleteHistory() {  
        return mDelHistoryHostSet;
    }

    public void setDeleteHistoryAllHosts(boolean inDeleteHistory) {
        mDelHistoryAllHosts = inDeleteHistory;
        mDelHistoryHostSet = null;
    }

    public boolean isDeleteHistoryAllHosts() {
        return mDelHistoryAllHosts;
    }


    /**
     * True only when no form of any action is granted; the autorun and checkin getters already
     * fold in write.
     */
    public boolean isEmpty() {
        return !isWrite() && !isAutoRun() && !isCheckin() &&
            !isExecuteAllHosts() && getExecute() == null &&
            !isDeleteHistoryAllHosts() && getDeleteHistory() == null;
    }


    public FolderPermissionItem(GroupID inGroupID) {
        setGroupID(inGroupID);
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares the GroupID and HostSetID
     * references; since the class is Cloneable the catch cannot fire.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * @see Object#hashCode
     */
    public int hashCode() {
        // Mixes in only the IDs, leaving the booleans out, which stays consistent with equals: two
        // items that differ only in mWrite hash alike but compare unequal.
        int hashCode = mGroupID.hashCode();
        if ( mExecuteHostSet != null ) {
            hashCode ^= mExecuteHostSet.hashCode();
        }
        if ( mDelHistoryHostSet != null ) {
            hashCode ^= mDelHistoryHostSet.hashCode();
        }
        return hashCode;
    }

    /**
     * @see Object#equals 
     */
    public boolean equals(Object obj) {

        if ( obj == null || !(obj instanceof FolderPermissionItem) ) {
            return false;
        }

        final FolderPermissionItem item = (FolderPermissionItem)obj;

        // When both items have write set, stored autorun and checkin are ignored: write plus
        // autorun equals write alone.
        return ( mGroupID.equals(item.mGroupID) &&
                 mWrite == item.mWrite &&
                 (mWrite ||
                 (mAutoRun == item.mAutoRun &&
                  mCheckin == item.mCheckin)) &&
                 mExecuteAllHosts == item.mExecuteAllHosts &&
                 (mExecuteHostSet != null ?
                  mExecuteHostSet.equals(item.mExecuteHostSet) :
                  item.mExecuteHostSet == null) &&
                 mDelHistoryAllHosts == item.mDelHistoryAllHosts &&
                 (mDelHistoryHostSet != null ? 
                  mDelHistoryHostSet.equals(item.mDelHistoryHostSet) :
                  item.mDelHistoryHostSet == null));
    }

    /**
     * Skips setGroupID's null check; mGroupID must be filled before hashCode or equals run.
     */
    private FolderPermissionItem() {
        //used by RPCSerializer
    }

    public String toString() {
        return "FolderPermissionItem{" +
            "mGroupID=" + mGroupID +
            ", mWrite=" + mWrite +
            ", mAutoRun=" + mAutoRun +
            ", mCheckin=" + mCheckin +
            ", mExecuteAllHosts=" + mExecuteAllHosts +
            ", mExecuteHostSet=" + mExecuteHostSet +
            ", mDelHistoryAllHosts=" + mDelHistoryAllHosts +
            ", mDelHistoryHostSet=" + mDelHistoryHostSet +
            "}";
    }


    /**
     * These defaults make a newly built item report isEmpty as true.
     */
    private GroupID   mGroupID = null;
    private boolean   mWrite = false;
    private boolean   mAutoRun = false;
    private boolean   mCheckin = false;
    private boolean   mExecuteAllHosts = false;
    private HostSetID mExecuteHostSet = null;
    private HostSetID mDelHistoryHostSet = null;
    private boolean   mDelHistoryAllHosts = false;

}
