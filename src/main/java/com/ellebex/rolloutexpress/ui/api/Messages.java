/*
 * Groups string constants that each join the shared PREFIX with an upper-case suffix, so every key
 * here sits under one common namespace. The interface declares no methods, so classes reach the
 * keys by referencing the constants directly or by implementing the interface.
 */
package com.ellebex.rolloutexpress.ui.api;

/**
 *  This interface defines localized message keys relevant to
 * the other classes in this  package.
 */
public interface Messages {
    /**
     * Changing this prefix renames every key below at once. For example, MSG_CMD_AUTH_ERR would no
     * longer be "ui.api.CMD_AUTH_ERR", so lookups keyed by the old strings would stop matching.
     */
    public static final String PREFIX = "ui.api.";
    public static final String MSG_ONLY_STRING_SWITCHES = PREFIX
            + "ONLY_STRING_SWITCHES";
    public static final String MSG_NO_VALUE_FOR_KEY = PREFIX
            + "NO_VALUE_FOR_KEY";
    public static final String MSG_CMD_AUTH_ERR = PREFIX + "CMD_AUTH_ERR";
    public static final String MSG_CMD_AUTH_ERR_2 = PREFIX + "CMD_AUTH_ERR_2";
    public static final String MSG_UNEXPECTED_ILLEGAL_STATE = PREFIX
            + "UNEXPECTED_ILLEGAL_STATE";
    public static final String MSG_INVALID_CMD_CTX = PREFIX + "INVALID_CMD_CTX";
    public static final String MSG_PRIVATE_OBJ_RETURNED = PREFIX
            + "PRIVATE_OBJ_RETURNED";
    public static final String MSG_NO_DEFAULT_CONSTRUCTOR = PREFIX
            + "NO_DEFAULT_CONSTRUCTOR";
    public static final String MSG_NOT_TYPEDSET_DESCENDANT = PREFIX
            + "NOT_TYPEDSET_DESCENDANT";
    public static final String MSG_NOT_TYPEDLIST_DESCENDANT = PREFIX
            + "NOT_TYPEDLIST_DESCENDANT";
    public static final String MSG_UNEXPECTED_SET_SESSION_ERR = PREFIX
            + "UNEXPECTED_SET_SESSION_ERR";
    public static final String MSG_ILLEGAL_CMD_ARG = PREFIX
            + "ILLEGAL_CMD_ARG";
}
