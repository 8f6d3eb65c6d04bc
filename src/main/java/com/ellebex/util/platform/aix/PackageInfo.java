/*
 * Holds the message keys for AIX native-call failures and three throwCallFailed helpers that turn
 * an AixException into an IllegalArgumentException whose text MessageManager builds from a key
 * plus arguments. Each helper always throws, so a caller such as the StatVFS constructor never
 * gets past the call.
 */
package com.ellebex.util.platform.aix;

import com.ellebex.util.message.MessageManager;

/**
 * Holds AIX package-specific static information.
 *
 */
public final class PackageInfo {
    //--------------------------------------------------------------------------
    // 
    // Constants
    // 
    //--------------------------------------------------------------------------

    /** The name of this package. **/
    public static final String NAME =
        PackageInfo.class.getPackage().getName();

    /** The prefix for all messages in this package. */
    public static final String MSG_PREFIX = "util.platform";

    /**
     * The suffix _0, _1 or _2 gives how many extra string arguments the message takes. With the
     * prefix this key is "util.platform.EX_AIX_CALL_FAILED_0".
     */
    public static final String EX_AIX_CALL_FAILED_0 = 
        MSG_PREFIX + ".EX_AIX_CALL_FAILED_0";
    public static final String EX_AIX_CALL_FAILED_1 = 
        MSG_PREFIX + ".EX_AIX_CALL_FAILED_1";
    public static final String EX_AIX_CALL_FAILED_2 = 
        MSG_PREFIX + ".EX_AIX_CALL_FAILED_2";


    //--------------------------------------------------------------------------
    // 
    // Private Constructor
    // 
    //--------------------------------------------------------------------------

    /**
     * Don't allow creation of this simple utility object.
     */
    private PackageInfo() {}


    //--------------------------------------------------------------------------
    // 
    // Methods
    // 
    //--------------------------------------------------------------------------

    public static void throwCallFailed(String function, AixException e) {
        // The AixException is carried only as its toString text, e.g. "message [code]".
        throw new IllegalArgumentException(
            MessageManager.messageAsString(EX_AIX_CALL_FAILED_0, 
                new Object[] {function, e.toString()}));
    }

    public static void throwCallFailed(String function, String arg0,
        AixException e)
    {
        // Placeholders get, in order: function, arg0, exception text.
        throw new IllegalArgumentException(
            MessageManager.messageAsString(EX_AIX_CALL_FAILED_1, 
                new Object[] {function, arg0, e.toString()}));
    }

    public static void throwCallFailed(String function, String arg0, String arg1,
        AixException e) 
    {
        // Placeholders get, in order: function, arg0, arg1, exception text.
        throw new IllegalArgumentException(
            MessageManager.messageAsString(EX_AIX_CALL_FAILED_2, 
                new Object[] {function, arg0, arg1, e.toString()}));
    }

}
