package com.ellebex.util.memix.groups;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.users.UID;

import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A singular table of all groups in the system.
 *
 */
public class Groups {

    /**
     * Maps GID to GroupTableEntry. Hashtable methods lock the table itself, so the
     * synchronized(mTable) blocks share that lock with put and remove.
     */
    private Hashtable		mTable = new Hashtable();
    private ExternalGroups	mExternalGroups;

    /**
     * Used by both create and authenticate, so stored and supplied digests come from the same
     * algorithm.
     */
    private MessageDigest	mDigest;
    
    /**
     * Constructor.
     * @param digest MessageDigest for computing password hashes.
     */
    public Groups(MessageDigest digest, ExternalGroups externalGroups) {
		mDigest = digest;
		mExternalGroups = externalGroups;
    }
    
    /**
     * Create and add a new group to the table.
     *
     * @param context ProcessContext of caller.
     * @param name Group name.
     * @param password cleartext Group password.
     * @return GID of newly created group.
     */
    public GID create (ProcessContext context, String name, String password) {
	// A null context is treated as privileged.
	if (context != null && !context.isPrivileged()) {
	    PackageInfo.throwNoPermission();
	}

	// Names are not checked for uniqueness, so two groups may share a name.
	GID ID = GID.generateNewID();

	// A null password stores a null digest. Members of that group then authenticate without any
	// password check.
	byte[] pwd = null;
	if (password != null) {
	    // getBytes uses the platform default charset. Authenticate must run under the same
	    // encoding for the digests to match.
	    pwd = digest(password);
	}
	mTable.put(ID, new GroupTableEntry(name, pwd));
	return (ID);
    }


    /**
     * Search the table for a group with the given name.
     *
     * @param name The name of the group to search for.
     * @return The GID of the first named group found.
     */
    public GID find (String name) {

		// Holding the table lock keeps entries from changing during enumeration. With duplicate
		// names, the hit depends on Hashtable order, not creation order.
		synchronized (mTable) {
		    Enumeration e = mTable.keys();
		    while (e.hasMoreElements()) {
			GID ID = (GID)e.nextElement();
			if (((GroupTableEntry)mTable.get(ID)).
			    matchesName(name)) {
			    return (ID);
			}
		    }
		}

		// Consulted only when no local group matches. A null result counts as not found, and an
		// exception it throws propagates unchanged.
		if (mExternalGroups != null) {
		    GID ID = mExternalGroups.find(name);
		    if (ID != null) {
			return (ID);
		    }
		}

		// Always throws, so the return below is never reached.
		PackageInfo.throwUnknownGroup(name);
		
		// the compiler complains without this since the
		// throwUnknownGroup call can't be involved in the
		// analysis of the code
		return (null);
    }
    

    /**
     * Remove a group from the table.
     *
     * @param context ProcessContext of caller.
     * @param ID GID of group to remove.
     */
    public void remove (ProcessContext context, GID ID) {
	// Runs before the permission check, so an unknown or null GID reports an unknown group even
	// for unprivileged callers.
	GroupTableEntry entry = getEntry(ID);

	if (context != null && !context.isPrivileged()) {
	    PackageInfo.throwNoPermission();
	}

	mTable.remove(ID);
    }


    /**
     * Indicate if the given GID exists.
     *
     *
     * @param ID GID of the group to check for.
     */
    public boolean exists (GID ID) {
	// Hashtable rejects a null key, so a null ID throws NullPointerException here rather than
	// returning false.
	return (mTable.get(ID) != null);
    }


    /**
     * Get the table entry for the given group ID.
     *
     * @param ID GID of the group whose entry was requested.
     * @return The group table entry.
     */
    public GroupTableEntry getEntry (GID ID) {
	// A null ID gets the unknown-group error instead of a NullPointerException from Hashtable.
	if (ID != null) {
	    GroupTableEntry entry = (GroupTableEntry)mTable.get(ID);
	    if (entry != null) {
		return (entry);
	    }
	}
	PackageInfo.throwUnknownGroup(ID);
	
	// the compiler complains without this since the
	// throwUnknownGroup call can't be involved in the
	// analysis of the code
	return (null);
    }

    /**
     * Searches local groups only, never the external ones. Returns an empty array when no group
     * contains the user.
     */
    public GID[] findWithMember (UID ID) {
		synchronized (mTable) {
		    Vector result = new Vector();
	
		    Enumeration e = mTable.keys();
		    while (e.hasMoreElements()) {
			GID groupID = (GID)e.nextElement();
			if (((GroupTableEntry)mTable.get(groupID)).
			    containsUser(ID)) {
			    result.addElement(groupID);
			}
		    }
	
		    return ((GID[])CollectionUtil.mapClass(
		        result, GID[].class
		    ));
		}
    }

    /**
     * Attempt to authenticate a user
     *
     * @param groupID The group id.
     * @param userID The user id.
     * @param password The clear text password for the user's group 
     *                 membership.
     */
    public void authenticate(GID groupID, UID userID, String password) {

	// An unknown group throws before any digest is computed.
	GroupTableEntry e = getEntry(groupID);
	
	// A null password only succeeds for a group created with a null password.
	if (password == null) {
	    e.authenticate(userID, null);
	}
	else {
	    e.authenticate(userID, digest(password));
	}
    }

    /**
     * The password's digest. Host hands one MessageDigest to both Groups and Users, so each
     * digest holds that instance's lock.
     */
    private byte[] digest(String password) {
	synchronized (mDigest) {
	    return mDigest.digest(password.getBytes());
	}
    }


}
