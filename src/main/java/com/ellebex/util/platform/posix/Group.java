package com.ellebex.util.platform.posix;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

/**
 * Wrapper around POSIX group routines.  Accepts a group name or id.
 */
public class Group {
    /**
     * These fields are never assigned in Java. getgrgid_r or getgrnam_r fills them while the
     * object is being built.
     */
    private String mName;
    private long mGID;
    private String[] mMem;

    static {
        PlatformUtil.assertPOSIX();
        NativeLoader.load();
    }

    /**
     * Get the group info data given the group ID.
     * @param gid The group id
     * @exception PosixException Call failed
     * @see #Group(long)
     */
    private native void getgrgid_r(long gid) throws PosixException;


    /**
     * Get the group info data given the group name.
     * @param name The group name
     * @exception PosixException Call failed
     * @see #Group(String)
     */
    private native void getgrnam_r(String name) throws PosixException;


    /**
     * Construct a group object given a group id.
     * @param ID The group id
     */
    public Group(long ID) {
        // The logger source is this half-built instance, before any group data has been filled in.
        if ((Logger.isDebugEnabled(this))) {
	    Logger.debug(new StringBuffer().append("Native start: getgrgid_r(").append(ID).append(")").toString(), this);
	}
        try {
        getgrgid_r(ID);
        } catch (PosixException ex) {
	    // The id is reported in decimal, as in the debug line.
	    PackageInfo.throwCallFailed( "getgrgid_r", Long.toString( ID ), ex );
	} finally {
            if ((Logger.isDebugEnabled(this))) {
	        Logger.debug("Native end: getgrgid_r()", this);
	    }
	}
    }

    /**
     * Construct a group object given a group name.
     * @param name The group name
     */
    public Group(String name) {
        if ((Logger.isDebugEnabled(this))) {
	    Logger.debug(new StringBuffer().append("Native start: getgrnam_r('").append(name).append("')").toString(), this);
	}
        try {
        getgrnam_r(name);
        } catch (PosixException ex) {
	    PackageInfo.throwCallFailed( "getgrnam_r", name, ex );
	} finally {
            if ((Logger.isDebugEnabled(this))) {
	        Logger.debug("Native end: getgrnam_r()", this);
	    }
	}
    }


    /**
     * Get the name of the group.
     * @return The name.
     */
    public String getName() {
        return mName;
    }

    /**
     * Get the id of this group.
     * @return The id.
     */
    public long getGID() {
        return mGID;
    }

    /**
     * Get a list of the members of this group.
     * @return An array of member names.
     */
    public String[] getMem() {
        // Returns the stored array itself, so any change the caller makes to it shows up in this
        // Group.
        return mMem;
    }

}
