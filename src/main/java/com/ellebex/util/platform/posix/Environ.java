package com.ellebex.util.platform.posix;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

/**
 * Wrapper around the <code>environ</code> POSIX call.
 */
public final class Environ {

    static {
        // Loads the library before putenv, getenv or environ can be called, because native methods
        // bind on first call.
        PlatformUtil.assertPOSIX();
        NativeLoader.load();
    }


    // cannot instantiate
    private Environ() {}


    /**
     * Wrapper around POSIX <code>putenv</code> call.  Change or add
     * an environment variable.
     * @exception PosixException Call failed.
     * @see #setValue(String)
     */
    private static native void putenv(String value)
        throws PosixException;


    /**
     * Wrapper around POSIX <code>getenv</code> call.  Return the
     * value of an environment variable.
     * @see #getValue(String)
     */
    private static native String getenv(String key);


    /**
     * Wrapper around POSIX <code>environ</code> call.
     * @see #getEnviron()
     */
    private static native String[] environ();



    /**
     * Change or add an environment variable.
     * @param value The assignment, syntax VAR=VALUE.
     * @see #putenv(String)
     */
    public static void setValue(String value) {
        if ((Logger.isDebugEnabled(Environ.class))) {
	    // value is the whole VAR=VALUE assignment and is logged exactly as given, value part
	    // included.
	    Logger.debug(new StringBuffer().append("Native start: putenv('").append(value).append("')").toString(), Environ.class);
	}
        try {
        putenv( value );
        } catch (PosixException ex) {
	    // The full assignment is reported as the failing argument, since there is no separate key.
	    PackageInfo.throwCallFailed( "putenv", value, ex );
	} finally {
            if ((Logger.isDebugEnabled(Environ.class))) {
		Logger.debug("Native end: putenv()", Environ.class);
	    }
	}
    }


    /**
     * Return the value of an environment variable.
     * @return The value, null if none.
     * @see #getenv(String)
     */
    public static String getValue(String key) {
        if ((Logger.isDebugEnabled(Environ.class))) {
	    Logger.debug(new StringBuffer().append("Native start: getenv('").append(key).append("')").toString(), Environ.class);
	}
        // There is no catch here because getenv declares no PosixException. Only the finally
        // logging wraps the call.
        try {
        return getenv( key );
        } finally {
            if ((Logger.isDebugEnabled(Environ.class))) {
		Logger.debug("Native end: getenv()", Environ.class);
	    }
	}
    }


    /**
     * Return the environment table.
     * @see #environ()
     */
    public static String[] getEnviron() {
        if ((Logger.isDebugEnabled(Environ.class))) {
	    Logger.debug("Native start: environ", Environ.class);
	}
        try {
        // Same pattern as getValue. environ declares no checked exception, so nothing is converted
        // here.
        return environ();
        } finally {
            if ((Logger.isDebugEnabled(Environ.class))) {
		Logger.debug("Native end: environ", Environ.class);
	    }
	}
    }
}
