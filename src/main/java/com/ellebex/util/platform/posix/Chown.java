package com.ellebex.util.platform.posix;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

/**
 * Wrapper around the POSIX <code>chown</code> command. Change the owner
 * and group of a file.
 */
public class Chown {
    /**
     * If you want to change only a single field (UID or GID) of an inode, you
     * can set the other field to this value.
     */
    public static final long KEEP_SAME = -1;


    static {
        // The native library must be loaded before chown or lchown is first called. The static
        // initializer does this once per class load.
        PlatformUtil.assertPOSIX();
        NativeLoader.load();
    }


    // cannot instantiate
    private Chown() {}


    /**
     * Wrapper around the POSIX <code>chown</code> command.  Change the user/group of
     * a file.  You can use KEEP_SAME to leave the owner or group unchanged.
     * @param filename The file name
     * @param owner  New user id.
     * @param group New group id.
     * @exception PosixException Call failed.
     * @see #changeFile(String, long, long)
     */
    private static native void chown(String filename, long owner, long group)
        throws PosixException;

    /**
     * Wrapper around the POSIX <code>lchown</code> command.  Change the user/group of
     * a symbolic link.
     * You can use KEEP_SAME to leave the owner or group unchanged.
     * @param filename The file name
     * @param owner  New user id.
     * @param group New group id.
     * @exception PosixException Call failed.
     * @see #changeLink(String, long, long)
     */
    private static native void lchown(String filename, long owner, long group)
        throws PosixException;

    /**
     * Change the user/group of a file.  Use KEEP_SAME to leave them unchanged.
     * @param filename The file name
     * @param owner  New user id.
     * @param group New group id.
     * @see #chown(String, long, long)
     */
    public static void changeFile(String filename, long owner, long group) {
        if (Logger.isDebugEnabled(Chown.class)) {
	    // Owner and group are logged in decimal, so KEEP_SAME appears as -1.
	    Logger.debug(new StringBuffer().append("Native start: chown('").append(filename).append("','").append(owner).append("','").append(group).append("')").toString(), Chown.class);
	}
        try {
	    chown( filename, owner, group );
        } catch (PosixException ex) {
	    // The ids go into the failure report as decimal strings, matching the debug line.
	    PackageInfo.throwCallFailed( "chown", filename, Long.toString( owner ), Long.toString( group ), ex );
	} finally {
            // This is in finally, so the end line is logged even when the native call fails.
            if (Logger.isDebugEnabled(Chown.class)) {
		Logger.debug("Native end: chown()", Chown.class);
	    }
        }
    }

    /**
     * Change the user/group of a link.  Use KEEP_SAME to leave them unchanged.
     * @param filename The file name
     * @param owner  New user id.
     * @param group New group id.
     * @see #lchown(String, long, long)
     */
    public static void changeLink(String filename, long owner, long group) {
        // Same flow as changeFile, but lchown changes the link itself rather than the file it
        // points to.
        if (Logger.isDebugEnabled(Chown.class)) {
	    Logger.debug(new StringBuffer().append("Native start: lchown('").append(filename).append("','").append(owner).append("','").append(group).append("')").toString(), Chown.class);
	}
        try {
	    lchown( filename, owner, group );
        } catch (PosixException ex) {
	    PackageInfo.throwCallFailed( "lchown", filename, Long.toString( owner ), Long.toString( group ), ex );
	} finally {
            if (Logger.isDebugEnabled(Chown.class)) {
		Logger.debug("Native end: lchown()", Chown.class);
	    }
        }
    }
}
