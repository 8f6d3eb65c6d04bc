/*
 * Holds message key strings, each built by joining a package or constraint prefix to a key name.
 */
package com.ellebex.rolloutexpress.executor.target;

/**
 * Message ID constants for this package
 */
public class Messages {
    public static final String PACKAGE_PREFIX   = "pe.target.";
    public static final String CONSTRAINT_PREFIX = "pm.constraint.";
    public static final String MSG_NO_RA_ON_PHYSICAL =
        PACKAGE_PREFIX + "NO_RA_ON_PHYSICAL";
    public static final String MSG_DBCON_UNIQUE_TARGET =
        CONSTRAINT_PREFIX + "c_target_unique_hosts";
}
