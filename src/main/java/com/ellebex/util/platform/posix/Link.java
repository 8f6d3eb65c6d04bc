package com.ellebex.util.platform.posix;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

/**
 * A set of POSIX symbolic file link commands.
 */
public final class Link {
    static {
        // Loads the library before symlink, readlink or unlink can be called, because native
        // methods bind on first call.
        PlatformUtil.assertPOSIX();
        NativeLoader.load();
    }

    // cannot instantiate
    private Link() {}


    /**
     * Create a symbolic link
     * @param src The source file (the file to be 'linked' to).
     * @param target The path to the new link.
     * @exception PosixException Call failed
     * @see #creat(String, String)
     */
    private static native void symlink(String src, String target)
        throws PosixException;


    /**
     * Read a symbolic link
     * @param target The path to the link.
     * @exception PosixException Call failed
     * @see #read(String)
     */
    private static native String readlink(String target) throws PosixException;


    /**
     * Delete a symbolic link
     * @param target The path to the link.
     * @exception PosixException Call failed
     * @see #del(String)
     */
    private static native void unlink(String target) throws PosixException;


    /**
     * Create a symbolic link
     * @param src The source file (the file to be 'linked' to).
     * @param target The path to the new link.
     * @see #symlink(String, String)
     */
    public static void creat(String src, String target) {
        if (Logger.isDebugEnabled(Link.class)) {
	    // The argument order follows symlink: src is what the link points to, and target is the
	    // path of the new link.
	    Logger.debug(new StringBuffer().append("Native start: symlink('").append(src).append("','").append(target).append("')").toString(), Link.class);
	}
        try {
        symlink( src, target );
        } catch (PosixException ex) {
	    // Both paths are reported, because either one can be the cause of the failure.
	    PackageInfo.throwCallFailed( "symlink", src, target, ex );
	} finally {
            if (Logger.isDebugEnabled(Link.class)) {
		Logger.debug("Native end: symlink()", Link.class);
	    }
	}
    }


    /**
     * Read a symbolic link
     * @param target The path to the link.
     * @see #readlink(String)
     */
    public static String read(String target) {
        if (Logger.isDebugEnabled(Link.class)) {
	    Logger.debug(new StringBuffer().append("Native start: readlink('").append(target).append("')").toString(), Link.class);
	}
        try {
        return readlink( target );
        } catch (PosixException ex) {
	    PackageInfo.throwCallFailed( "readlink", target, ex );
	} finally {
            if (Logger.isDebugEnabled(Link.class)) {
		Logger.debug("Native end: readlink()", Link.class);
	    }
	}
	// Reached only if throwCallFailed returns without throwing. A successful read returns from
	// inside the try.
	return null;
    }


    /**
     * Delete a symbolic link
     * @param target The path to the link.
     * @see #unlink(String)
     */
    public static void del(String target) {
        if (Logger.isDebugEnabled(Link.class)) {
	    Logger.debug(new StringBuffer().append("Native start: unlink('").append(target).append("')").toString(), Link.class);
	}
        try {
        // unlink removes the name it is given. On a symbolic link that is the link itself, not the
        // file it points to. It also removes regular files, not just links.
        unlink( target );
        } catch (PosixException ex) {
	    PackageInfo.throwCallFailed( "unlink", target, ex );
	} finally {
            if (Logger.isDebugEnabled(Link.class)) {
		Logger.debug("Native end: unlink()", Link.class);
	    }
	}
    }
}
