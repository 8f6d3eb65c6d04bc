package com.ellebex.util.memix.users;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.groups.GID;

import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Users maintains a collection of users for a given [Memix] host.
 */
public class Users {
    /**
     * A table where each member of the Table is a UserTableEntry object
     * indexed by UserID.
     */
    private Hashtable mTable = new Hashtable();

    /**
     * Digest to be used to digest passwords.
     */
    private MessageDigest mDigest;

    /**
     * Reference to ExternalUsers object.
     */
    private ExternalUsers mExternalUsers;

    /**
     * The same digest instance hashes passwords in both create and authenticate.
     */
    public Users(MessageDigest digest, ExternalUsers externalUsers) {
        mDigest = digest;
        mExternalUsers  = externalUsers;
    }

    /**
     * Add a new user to this collection.
     *
     * @param context Specify null to skip the permission check.
     */
    public UID create (ProcessContext context, String name, String password, FID home, GID defaultGroupID, Hashtable defaultEnv) {

        // Ensure we have permissions to create users.
        if (context != null && !context.isPrivileged()) {
            // A null context skips this check entirely.
            PackageInfo.throwNoPermission();
        }

        // Generate a new ID, which should be unique for this host.
        UID ID = UID.generateNewID();

        // A null password is stored as null, and such a user then authenticates with any password.
        // getBytes uses the platform default charset, the same as in authenticate.
        byte[] pwd;
        if (password == null)
            pwd = null;
        else
            pwd = digest(password);

        // Add a Users entry to the table.
        mTable.put(ID, new UserTableEntry(name, pwd, home, defaultGroupID, defaultEnv));

        return ID;
    }

    /**
     * Returns the UID associated with the user by the given name.
     */
    public UID find (String name) {
        // Search through the table for a UID matching the name.
        synchronized (mTable) {
            // Synchronizing on the table keeps entries fixed during the scan. Names are not kept
            // unique, so the first match in unspecified order wins.
            for (Enumeration e = mTable.keys(); e.hasMoreElements(); ) {
                UID ID = (UID)e.nextElement();
                if (((UserTableEntry)mTable.get(ID)).matchesName(name))
                    return ID;
            }
        }

        // Search through external database, if non-null.
        if (mExternalUsers != null) {
            // Local users take precedence over external ones.
            UID ID = mExternalUsers.find(name);
            if (ID != null) {
                return ID;
            }
        }

        // Always throws, so the return below never runs.
        PackageInfo.throwUnknownUser(name);

        // Shouldn't get here.
        return null;
    }

    public void remove (ProcessContext context, UID ID) {
        // An unknown ID is reported before the permission check.
        getEntry(ID);
        if (context != null && !context.isPrivileged()) {
            PackageInfo.throwNoPermission();
        }

        mTable.remove(ID);
    }

    public boolean exists (UID ID) {
        // A null ID throws NullPointerException from Hashtable.get.
        return (mTable.get(ID) != null);
    }

    /**
     * Get the entry for the given UID or throw an exception if not found.
     *
     * @param ID   the UID to use.
     */
    public UserTableEntry getEntry (UID ID) {
        UserTableEntry    e;

        // A null ID is reported as an unknown user instead of failing in Hashtable.get.
        if ((ID != null) &&
            ((e = (UserTableEntry)mTable.get(ID)) != null))
            return e;

        PackageInfo.throwUnknownUser(ID);

        // Shouldn't get here.
        return null;
    }

    /**
     * Authenticates the given entry against the given password.
     * Throws an exception if authentication fails.
     *
     * @param ID   the ID of the user to authenticate.
     * @param password   the password to check against.
     */
    public void authenticate (UID ID, String password) {
         UserTableEntry    e = getEntry(ID);

        if (password == null) {
            // Passes only when the entry has no stored password.
            e.authenticate(null);
        } else {
            e.authenticate(digest(password));
        }
    }

    /**
     * The password's digest. Host hands one MessageDigest to both Users and Groups, so each
     * digest holds that instance's lock.
     */
    private byte[] digest(String password) {
        synchronized (mDigest) {
            return mDigest.digest(password.getBytes());
        }
    }

}
