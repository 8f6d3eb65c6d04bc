package com.ellebex.util.platform.posix;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

/**
 * Wrapper around the POSIX <code>chmod</code> command.
 */
public class Chmod {
    /**
     * Logger source for this class, filled on first use by loadClass and reused after that. There
     * is no lock, but a race only stores the same Class twice.
     */
    static Class chmodClass;


    static {
        // Native methods are bound on first call, so the library must be loaded here, before
        // change() can reach chmod.
        PlatformUtil.assertPOSIX();
        NativeLoader.load();
    }


    // cannot instantiate
    private Chmod() {}

    /**
     * Wrapper around the POSIX <code>chmod</code> command.
     * @param filename  The name of the file you want to change.
     * @param mode Modification bits.
     * @exception PosixException Call failed.
     * @see #change(String, long)
     */
    private static native void chmod(String filename, long mode)
        throws PosixException;


    /**
     * Change the permission of a file.
     * @param filename  The name of the file you want to change.
     * @param mode Modification bits.
     * @see #chmod(String, long)
     */

    public static void change(String filename, long mode) {
        if ((Logger.isDebugEnabled((chmodClass == null) ? (chmodClass = loadClass("com.ellebex.util.platform.posix.Chmod")) : chmodClass))) {
	    // The mode is logged in hex, so octal 0755 appears as 1ed.
	    Logger.debug(new StringBuffer().append("Native start: chmod('").append(filename).append("','").append(Long.toHexString( mode )).append("')").toString(), (chmodClass == null) ? (chmodClass = loadClass("com.ellebex.util.platform.posix.Chmod")) : chmodClass);
	}
        try {
        chmod( filename, mode );
        } catch (PosixException ex) {
	    PackageInfo.throwCallFailed( "chmod", filename, Long.toHexString( mode ), ex );
	} finally {
            if ((Logger.isDebugEnabled((chmodClass == null) ? (chmodClass = loadClass("com.ellebex.util.platform.posix.Chmod")) : chmodClass))) {
		Logger.debug("Native end: chmod()", (chmodClass == null) ? (chmodClass = loadClass("com.ellebex.util.platform.posix.Chmod")) : chmodClass);
	    }
	}
    }


    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError and keeps it as the
     * cause. The cast is needed because initCause returns Throwable.
     */
    static final Class loadClass(String className) {
	try {
	    return Class.forName(className);
	}
	catch (ClassNotFoundException e) {
	    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	}
    }

}
