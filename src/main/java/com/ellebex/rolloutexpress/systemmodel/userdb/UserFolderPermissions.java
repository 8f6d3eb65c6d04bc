package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet;

/**
 * Contains all the permissions that are available on a folder to a user or group of users.
 *
 */
public class UserFolderPermissions implements RPCSerializable {
    /**
     * Every field is set only in the constructor; the class has no setters.
     */
    private boolean mWrite;
    private boolean mAutorun;
    private boolean mCheckin;
    private boolean mOwner;
    private FolderID mFolderID;
    private UserID mUserID;
	/**
	 * Each host-set field is stored separately from its all-hosts flag. Setting the flag neither
	 * clears nor fills the set.
	 */
	private HostSetIDSet mExecuteHostSets;
	private boolean mExecuteAllHosts;
	private HostSetIDSet mDelHistoryHostSets;
	private boolean mDelHistoryAllHosts;


	/**
	 * Denotes if the holder of this permission has write privileges on the folder.
	 *
	 */
	public boolean isWrite() {
        return mWrite;
    }


	/**
	 * Denotes if the holder of this permission has the ability to launch
	 * deployments from within the folder.
	 *
	 */
	public boolean isAutorun() {
        return mAutorun;
    }


	/**
	 * Denotes if the holder of this permission has the ability to check out and
	 * in model objects.
	 *
	 */
	public boolean isCheckin() {
        return mCheckin;
    }


	/**
	 * Denotes if the holder of this permission is the owner of the folder.
	 *
	 */
	public boolean isOwner() {
        return mOwner;
    }


	/**
	 * Gets the folder that the permission is granted on.
	 *
	 */
	public FolderID getFolderID() {
        return mFolderID;
    }


	/**
	 * Gets the user or group of users that the permission is granted to.
	 *
	 */
	public UserID getUserID() {
        return mUserID;
    }


	/**
	 * Get the set of HostSet's for which execution permission has been granted
	 * for the folder.
	 *
	 * @return The returned HostSetIDSet is a clone of what is held in the class.
	 */
	public HostSetIDSet getExecuteHostSets() {
		// Returns a clone, so callers cannot change the stored set through the result.
		return (HostSetIDSet)(mExecuteHostSets.clone());
	}


	/**
	 * Get a flag that tells whether execution permission has been granted for
	 * the folder for all hosts.
	 */
	public boolean isExecuteAllHosts() {
		return mExecuteAllHosts;
	}


	/**
	 * Get the set of HostSet's for which delete history permission has been granted
	 * for the folder.
	 *
	 */
	public HostSetIDSet getDeleteHistoryHostSets() {
		return (HostSetIDSet)(mDelHistoryHostSets.clone());
	}


	/**
	 * Get a flag that tells whether deletable history permission has been granted for
	 * the folder for all hosts.
	 */
	public boolean isDeleteHistoryAllHosts() {
		return mDelHistoryAllHosts;
	}


	/**
	 * Creates a new set of folder permissions.
	 *
	 */
	UserFolderPermissions(FolderID inFolderID, UserID inUserID, boolean inWrite, boolean inAutorun, boolean inCheckin,
						  boolean inOwner, HostSetIDSet executeHostSets, boolean executeAllHosts,
						  HostSetIDSet delHistoryHostSets, boolean delHistoryAllHosts) {
		this.mWrite = inWrite;
		// Write implies autorun: holders with write can always launch deployments, even when
		// inAutorun is false.
		this.mAutorun = inAutorun || inWrite;
		// Write likewise implies checkin, whatever inCheckin says.
		this.mCheckin = inCheckin || inWrite;
		this.mOwner = inOwner;
		this.mFolderID = inFolderID;
		this.mUserID = inUserID;
		// Both host sets are cloned, so later changes by the caller do not leak into these
		// permissions. A null set throws NullPointerException here.
		this.mExecuteHostSets = (HostSetIDSet)executeHostSets.clone();
		this.mExecuteAllHosts = executeAllHosts;
		this.mDelHistoryHostSets = (HostSetIDSet)delHistoryHostSets.clone();
		this.mDelHistoryAllHosts = delHistoryAllHosts;
	}


	public String toString() {
		return "UserFolderPermissions{" +
			"mWrite=" + mWrite +
			", mAutorun=" + mAutorun +
			", mCheckin=" + mCheckin +
			", mOwner=" + mOwner +
			", mFolderID=" + mFolderID +
			", mUserID=" + mUserID +
			", mExecuteHostSets=" + mExecuteHostSets +
			", mExecuteAllHosts=" + mExecuteAllHosts +
			", mDelHistoryHostSets=" + mDelHistoryHostSets +
			", mDelHistoryAllHosts=" + mDelHistoryAllHosts +
			'}';
	}
}
