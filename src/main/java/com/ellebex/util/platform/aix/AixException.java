package com.ellebex.util.platform.aix;

import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

/**
 * An exception thrown by native methods when a call fails.
 *
 */
public class AixException extends Exception {
    //--------------------------------------------------------------------------
    // 
    // Static Initialization
    // 
    //--------------------------------------------------------------------------
    static {
        // The platform check runs before the native library load, so the load is reached only
        // after the check has returned.
        PlatformUtil.assertAix();
        NativeLoader.load();
    }

    //--------------------------------------------------------------------------
    // 
    // Fields
    // 
    //--------------------------------------------------------------------------
    
    private int mCode;
    
    //--------------------------------------------------------------------------
    // 
    // Constructor
    // 
    //--------------------------------------------------------------------------

    /**
     * Creates the exception; used by the native code.
     * @param code The code indicating what Aix exception occurred.
     * @param msg The message.
     */
    public AixException(int code, String msg) {
        // Native code builds this exception through this (int, String) constructor, so changing
        // its parameters breaks that construction.
        super(msg);
        mCode = code;
    }

    //--------------------------------------------------------------------------
    // 
    // Native Methods
    // 
    //--------------------------------------------------------------------------

    /**
     * Native method that throws an instance of this class.
     */
     public native static void throwInstance() throws AixException;


    //--------------------------------------------------------------------------
    // 
    // Public Methods
    // 
    //--------------------------------------------------------------------------

    /**
     * Gets the error code.
     * @return the error code
     */
    public int getCode() {
        return mCode;
    }


    //--------------------------------------------------------------------------
    // 
    // Overrides
    // 
    //--------------------------------------------------------------------------

    public String toString() {
        // Gives, for example, "No such file [2]"; a null message prints as "null [2]". The
        // wrapping helpers embed this text.
        return getMessage() + " [" + getCode() + "]";
    }
}
