package com.ellebex.util.platform.solaris;

import com.ellebex.util.message.MessageManager;

/**
 * Package information and utilities.
 */
public final class PackageInfo
{
    private PackageInfo()
    {}

    /**
     * Never returns normally: it always throws IllegalArgumentException, built from the message
     * key and ex.toString(), which carries the error code.
     */
    public static void throwCallFailed(String callName, SolarisException ex)
    {
        throw new IllegalArgumentException(
            MessageManager.messageAsString(EX_SOLARIS_CALL_FAILED_0,
                    new Object [] { callName, ex.toString()  }
        ));
    }

    /**
     * Same as above, with the path added as the second message argument.
     */
    public static void throwCallFailed(
        String callName,
        String pathName,
        SolarisException ex
    )
    {
        throw new IllegalArgumentException(
            MessageManager.messageAsString(EX_SOLARIS_CALL_FAILED_1,
                    new Object [] { callName, pathName, ex.toString()  }
        ));
    }

    /**
     * Same, with one more argument between the path and the error.
     */
    public static void throwCallFailed(
        String callName,
        String pathName,
        String arg,
        SolarisException ex
    )
    {
        throw new IllegalArgumentException(
            MessageManager.messageAsString(EX_SOLARIS_CALL_FAILED_2,
                    new Object [] { callName, pathName, arg, ex.toString() }
        ));
    }

    public static final String NAME
    =
        PackageInfo.class.getPackage().getName()
        ;

    /**
     * Every message key below starts with this prefix.
     */
    public static final String MSG_PREFIX
    =
        "util.platform"
        ;

    /**
     * Message key for a failed call; arguments: call name, error.
     */
    public static final String EX_SOLARIS_CALL_FAILED_0
    =
        "util.platform.EX_SOLARIS_CALL_FAILED_0"
        ;

    /**
     * Message key for a failed call; arguments: call name, argument, error.
     */
    public static final String EX_SOLARIS_CALL_FAILED_1
    =
        "util.platform.EX_SOLARIS_CALL_FAILED_1"
        ;

    /**
     * Message key for a failed call; arguments: call name, two arguments,
     * error.
     */
    public static final String EX_SOLARIS_CALL_FAILED_2
    =
        "util.platform.EX_SOLARIS_CALL_FAILED_2";
}
