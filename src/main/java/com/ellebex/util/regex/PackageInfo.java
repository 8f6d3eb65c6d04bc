package com.ellebex.util.regex;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.message.MessageManager;

/**
 * Package information and exception factories for the regex utilities.
 *
 */

public final class PackageInfo {
    private PackageInfo () {}

    /**
     * Package Name.
     */
    public final static String NAME = PackageInfo.class.getPackage ().getName ();

    /**
     * Message Prefix.
     */
    public final static String MSG_PREFIX = "util.regex";

    /**
     * <pre>
     * Message Prefix:     util.regex
     * Message Key:        EX_MALFORMED_PATTERN
     * Parameters:
     *    1 - pattern.
     *    2 - exception message
     * </pre>
     */
    public final static String EX_MALFORMED_PATTERN = "util.regex.EX_MALFORMED_PATTERN";

    //============================================================
    // Exception classes
    //============================================================

    /**
     * Create exception for malformed pattern.
     */
    public static IllegalArgumentException createMalformedPattern (String pattern,
                                                                   Exception ex) {

        // Returns rather than throws, so call sites can write "throw createMalformedPattern(...)".
        // The result carries only the formatted message; ex is kept only in the debug log.
        String msg = MessageManager.messageAsString (EX_MALFORMED_PATTERN,
                                                     new Object [] {pattern,
                                                                    ex.getMessage ()});
        if (Logger.isDebugEnabled (PackageInfo.class)) {
            Logger.debug (msg, ex, PackageInfo.class);
        }

        return new IllegalArgumentException (msg);
    }

}
