package com.ellebex.util.memix.groups;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.users.UID;

import java.security.MessageDigest;
import java.util.HashSet;

/**
 * The class for components of the groups table.
 *
 */
public class GroupTableEntry {

    /**
     * Holds the group name used by matchesName. A null name makes matchesName throw.
     */
    private String	mName;
    private byte[]	mPassword;
    /**
     * Member UIDs. Add, remove, contains and getMemberIDs all lock this set itself, not the entry.
     */
    private HashSet	mUIDs = new HashSet();


    /**
     * Constructor.
     *
     * @param name Name of the group.
     * @param password MessageDigest computed password.
     */
    public GroupTableEntry (String name, byte[] password) {
	mName = name;
	// A null digest means the group has no password. The array reference is kept as passed.
	mPassword = password;
    }
    
    public String getName () {
	return (mName);
    }


    /**
     * Add a user to the group.
     *
     * @param context ProcessContext of caller.
     * @param ID The UID of the user to add to the group.
     */
    public void addUser (ProcessContext context, UID ID) {
	// A null context skips the privilege check entirely and is treated as privileged.
	if (context != null && !context.isPrivileged()) {
	    PackageInfo.throwNoPermission();
	}

	synchronized(mUIDs) {
	    mUIDs.add(ID);
	}
    }


    /**
     * Remove a user from the group.
     *
     * @param context ProcessContext of caller.
     * @param ID The UID of the user to remove from the group.
     */
    public void removeUser (ProcessContext context, UID ID) {
	if (context != null && !context.isPrivileged()) {
	    PackageInfo.throwNoPermission();
	}

	synchronized(mUIDs) {
	    mUIDs.remove(ID);
	}
    }

    public boolean containsUser (UID ID) {
	synchronized(mUIDs) {
	    return (mUIDs.contains(ID));
	}
    }


    /**
     * Get an array of ID's of group members.
     *
     * @return An array containing UID's of group members.
     */
    public UID[] getMemberIDs () {
	synchronized(mUIDs) {
		return (UID[])CollectionUtil.mapClass(
		    mUIDs, UID[].class
		);
	}
    }
    
    
    /**
     * Check if this entry has the given name.
     *
     * @param name The name to check against.
     * @return True if the names match, false otherwise.
     */
    public boolean matchesName (String name) {
	// A null argument never matches, and the comparison is case-sensitive.
	return (getName().equals(name));
    }
    
    
    /**
     * Attempt to authenticate a user with the given id and password.
     *
     * @param ID The user ID to authenticate.
     * @param password A MessageDigest of the user's plaintext password.
     */
    public void authenticate (UID ID, byte[] password) {
	// Membership is checked first, so a non-member fails even for a group without a password.
	if (!containsUser(ID)) {
	    PackageInfo.throwAuthenticationFailed(getName());
	    return;
	}
	
	// With no stored digest, any member passes, even with a null password. MessageDigest.isEqual
	// also fails on arrays of different length.
	if (mPassword != null && (password == null ||
				  !MessageDigest.isEqual(mPassword,
							 password))) {
	    PackageInfo.throwAuthenticationFailed(getName());
	}
    }


}
