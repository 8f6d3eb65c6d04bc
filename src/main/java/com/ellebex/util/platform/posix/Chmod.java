package com.ellebex.util.platform.posix;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

/**
 * Wrapper around the POSIX <code>chmod</code> command.
 */
public class Chmod {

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
        if ((Logger.isDebugEnabled(Chmod.class))) {
	    // The mode is logged in hex, so octal 0755 appears as 1ed.
	    Logger.debug(new StringBuffer().append("Native start: chmod('").append(filename).append("','").append(Long.toHexString( mode )).append("')").toString(), Chmod.class);
	}
        try {
        chmod( filename, mode );
        } catch (PosixException ex) {
	    PackageInfo.throwCallFailed( "chmod", filename, Long.toHexString( mode ), ex );
	} finally {
            if ((Logger.isDebugEnabled(Chmod.class))) {
		Logger.debug("Native end: chmod()", Chmod.class);
	    }
	}
    }

}
