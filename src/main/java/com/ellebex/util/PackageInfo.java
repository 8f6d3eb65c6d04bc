package com.ellebex.util;

import com.ellebex.util.message.MessageManager;

/**
 * Provides package-level information.
 *
 */
public final class PackageInfo {

    /** Package name */
    public static final String NAME = PackageInfo.class.getPackage().getName();

    /**
     * Message prefix to use for util error messages
     */
    public static final String MSG_PREFIX = "util";

    // Exception message prefixes.
    public static final String EX_BAD_TIMEOUT        = MSG_PREFIX + ".EX_BAD_TIMEOUT";

    // No instances.
    private PackageInfo() {}

    /**
     * Create a "bad timeout specification" exception.
     *
     * @return the exception.
     */
    public static IllegalArgumentException createBadTimeout() {
        // The message text is looked up under the key "util.EX_BAD_TIMEOUT", so renaming
        // MSG_PREFIX or EX_BAD_TIMEOUT changes which message callers get.
        return new IllegalArgumentException(
                       MessageManager.messageAsString(EX_BAD_TIMEOUT));
    }

}
