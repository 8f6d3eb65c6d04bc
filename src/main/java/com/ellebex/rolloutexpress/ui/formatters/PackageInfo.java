package com.ellebex.rolloutexpress.ui.formatters;

import com.ellebex.rolloutexpress.ui.Context;

/**
 * Formatters package info class.
 *
 */
public final class PackageInfo {
    /**
     * This class has no instances and holds only message keys and throw helpers.
     */
    private PackageInfo() {
    }

    /**
     * Get the name of the package containing this class.
     */
    public static final String NAME = PackageInfo.class.getPackage().getName();

    /**
     * Get the prefix for all message keys in this package.
     */
    public static final String MSG_PREFIX = "ui.formatters";

    /**
     * Exception message exception message key.
     */
    public static final String EX_FORMATTER_NOT_FOUND = MSG_PREFIX + ".EX_FORMATTER_NOT_FOUND";

    /**
     * Exception message exception message key.
     */
    public static final String EX_TRANSFORMER_NOT_FOUND = MSG_PREFIX + ".EX_TRANSFORMER_NOT_FOUND";

    /**
     * Throw a formatter not found exception
     */
    public static void throwFormatterNotFound(String name) {
        // This always throws IllegalArgumentException. The name fills the localized text looked up
        // under EX_FORMATTER_NOT_FOUND.
        throw new IllegalArgumentException(Context.getMessageText(EX_FORMATTER_NOT_FOUND, name));
    }
        
    /**
     * Throw a transformer not found exception
     */
    public static void throwTransformerNotFound(String name) {
        throw new IllegalArgumentException(Context.getMessageText(EX_TRANSFORMER_NOT_FOUND, name));
    }
}
