/*
 * Holds this converter package's message keys and helpers that turn them into exception text
 * through Context. Each throw method looks up its key with the offending name as the single
 * argument and throws IllegalArgumentException, so none of them ever returns normally. The private
 * constructor keeps the class from being instantiated.
 */
package com.ellebex.rolloutexpress.ui.userdb.converters;

import com.ellebex.rolloutexpress.ui.Context;

public final class PackageInfo {
    
    //=========================================================================
    // constant(s)
    //=========================================================================
    
    public static final String NAME =
        PackageInfo.class.getPackage().getName();

    /**
     * Every key below is this prefix plus a suffix, e.g. MSG_EX_NO_SUCH_USER is
     * "ui.udb.convert.EX_NO_SUCH_USER".
     */
    public static final String PACKAGE_PREFIX =
        "ui.udb.convert";
        
    public static final String MSG_EX_NO_SUCH_GROUP =
        PACKAGE_PREFIX + ".EX_NO_SUCH_GROUP";
        
    public static final String MSG_EX_NO_SUCH_USER =
        PACKAGE_PREFIX + ".EX_NO_SUCH_USER";
        
    public static final String MSG_EX_NO_SUCH_PERMISSION =
        PACKAGE_PREFIX + ".EX_NO_SUCH_PERMISSION";
    
    
    //=========================================================================
    // constructor(s)
    //=========================================================================

    private PackageInfo() {
        // nothing
    }

    //=========================================================================
    // public method(s)
    //=========================================================================

    public static void throwNoSuchGroup(String groupName) {
        // The method is void, so the compiler still treats code after a call as reachable. A
        // caller in a value-returning method needs its own return or throw after the call.
        throw new IllegalArgumentException(toText(MSG_EX_NO_SUCH_GROUP, groupName));
    }

    public static void throwNoSuchUser(String username) {
        throw new IllegalArgumentException(toText(MSG_EX_NO_SUCH_USER, username));
    }

    public static void throwNoSuchPermission(String permissionName) {
        throw new IllegalArgumentException(toText(MSG_EX_NO_SUCH_PERMISSION, permissionName));
    }
    
    /**
     * Converts a message key to text.
     */
    public static String toText(String messageKey, Object arg) {
        // The argument is passed through as the single message parameter. Key lookup and
        // formatting are left to Context.
        return Context.getMessageText(messageKey, arg);
    }
    
}
