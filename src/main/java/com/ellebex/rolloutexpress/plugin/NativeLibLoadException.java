package com.ellebex.rolloutexpress.plugin;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.sun.n1.sps.plugin.execjava.ExecutionException;

/**
 * An exceptional condition raised while the user tries to load a native library
 */
public class NativeLibLoadException  extends ExecutionException {
    /**
     * Message text comes from the resource key with the library path as its argument. The original
     * cause is kept.
     */
    public NativeLibLoadException(String inLibPath, Throwable inCause) {
        super((new ROXMessage("cmd.ERR_EJAVA_NATIVE_LIB_LOAD", inLibPath).toString()), inCause);
    }

    protected NativeLibLoadException() {}
}
