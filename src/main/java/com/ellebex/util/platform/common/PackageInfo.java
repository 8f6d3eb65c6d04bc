/*
 * Holds the message keys for this package and two helpers that always throw, building their text
 * through MessageManager from a key and arguments. MSG_PREFIX equals the AIX package's prefix, so
 * both packages' keys share the "util.platform" namespace.
 */
package com.ellebex.util.platform.common;

import com.ellebex.util.message.MessageManager;

/**
 * Holds util.platform package-specific static information.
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

    public static final String EX_LIBRARY_NOT_FOUND =
        MSG_PREFIX + ".EX_LIBRARY_NOT_FOUND";    
    
    public static final String EX_PLATFORM_MISMATCH =
        MSG_PREFIX + ".EX_PLATFORM_MISMATCH";    
    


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

    public static void throwLibraryNotFound(
        String library, UnsatisfiedLinkError e) {
        // Throws a new UnsatisfiedLinkError whose message names the library and includes the
        // original error's message. The original error is not chained as a cause.
        throw new UnsatisfiedLinkError(
            MessageManager.messageAsString(EX_LIBRARY_NOT_FOUND, 
                new Object[] {library, e.getMessage()}));
    }

    public static void throwPlatformMismatch(String expected, String actual) {
        // Placeholders receive the expected platform first, then the actual one.
        throw new IllegalStateException(
            MessageManager.messageAsString(EX_PLATFORM_MISMATCH, 
                new Object[] {expected, actual}));
    }

}
