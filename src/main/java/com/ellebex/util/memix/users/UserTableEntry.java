package com.ellebex.util.memix.users;

import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.groups.GID;

import java.security.MessageDigest;
import java.util.Hashtable;

/**
 * Stores the information for a user on a [Memix] system.
 */
public class UserTableEntry {
    private String mName;
    /**
     * Digest made by Users, or null when the user has no password.
     */
    private byte[] mPassword;
    private FID    mHome;
    private GID    mDefaultGroupID;
    private Hashtable mDefaultEnv;

    public UserTableEntry(String name, byte[] password, FID home, GID defaultGroupID, Hashtable defaultEnv) {
        mName = name;
        mPassword = password;
        mHome =  home;
        mDefaultGroupID =  defaultGroupID;
        mDefaultEnv = defaultEnv;
    }

    public String getName() {
        return mName;
    }

    public FID getHome() {
        return mHome;
    }

    public GID getDefaultGroupID() {
        return mDefaultGroupID;
    }

    public Hashtable getDefaultEnvironment() {
        return mDefaultEnv;
    }

    /**
     * Tests whether this entry has the given name.
     *
     * @param name   the name to test.
     */
    public boolean matchesName (String name) {
        // A null argument returns false. A null stored name throws NullPointerException.
        return getName().equals(name);
    }

    /**
     * Authenticates the entry against the given password.
     * Throws an exception if authentication fails.
     *
     * @param password   the password to check against.
     */
    public void authenticate (byte[] password) {
        // With no stored password, any input passes, including null. Otherwise the caller must
        // pass a digest made the same way, and a null or different digest throws.
        if ((mPassword != null) &&
            ((password == null) ||
             !MessageDigest.isEqual(mPassword, password)))
            PackageInfo.throwAuthenticationFailed(getName());
    }
}
