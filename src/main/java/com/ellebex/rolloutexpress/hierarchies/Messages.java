/*
 * Holds the string constants that serve as message keys for the hierarchies package. Each key is
 * PACKAGE_PREFIX followed by an upper-case identifier, so MSG_NO_SS_VAR holds
 * "hierarchies.NO_SS_VAR". Classes that implement this interface, such as
 * PluginHierarchyException, can refer to the keys without qualifying them.
 */
package com.ellebex.rolloutexpress.hierarchies;

/**
 * Message identifiers for the hierarchies package.
 */
public interface Messages {

    /** Message key prefix string.  Used to construct message keys. */
    public static final String PACKAGE_PREFIX =
            "hierarchies.";


    //////////////////////////////////////////////
    // Messages for HierarchyBrowserSubsystem: //
    ////////////////////////////////////////////


    public static final String MSG_BROWSER_UNSUPPORTED_ON_HOST =
            PACKAGE_PREFIX + "BROWSER_UNSUPPORTED_ON_HOST";

    /**
     * The key is the full concatenated string, so renaming the text after PACKAGE_PREFIX changes
     * the value that any lookup by this key must match.
     */
    public static final String MSG_NO_SUCH_NODE =
            PACKAGE_PREFIX + "NO_SUCH_NODE";

    public static final String MSG_TERMINAL_NODE_CHILDREN_REQUEST =
            PACKAGE_PREFIX + "TERMINAL_NODE_CHILDREN_REQUEST";

    public static final String MSG_FAILED_TO_LOAD_BROWSER =
            PACKAGE_PREFIX + "FAILED_TO_LOAD_BROWSER";

    public static final String MSG_HOST_UNPREPARED =
            PACKAGE_PREFIX + "HOST_UNPREPARED";

    public static final String MSG_BROWSE_SESSION_DATA_MISSING =
            PACKAGE_PREFIX + "BROWSE_SESSION_DATA_MISSING";

    public static final String MSG_NO_SUCH_SYSTEM_SERVICE =
            PACKAGE_PREFIX + "NO_SUCH_SYSTEM_SERVICE";

    public static final String MSG_NO_BROWSER_CLASS_NAME =
            PACKAGE_PREFIX + "NO_BROWSER_CLASS_NAME";

    /**
     * PluginHierarchyException uses this key for every message it builds, whether or not it adds
     * plugin text.
     */
    public static final String MSG_HIERARCHY_ERROR =
            PACKAGE_PREFIX + "HIERARCHY_ERROR";

    public static final String MSG_NO_SS_VAR =
            PACKAGE_PREFIX + "NO_SS_VAR";

    public static final String MSG_NO_EXPORTER_LOADER =
            PACKAGE_PREFIX + "NO_EXPORTER_LOADER";

    public static final String MSG_FAILED_TO_LOAD_CONTEXT =
            PACKAGE_PREFIX + "FAILED_TO_LOAD_CONTEXT";

    /**
     * This key and the next differ only in their PC and SS suffixes, so each stays a separate key.
     */
    public static final String MSG_NULL_CLASSPATH_ENTRY_PC =
            PACKAGE_PREFIX + "NULL_CLASSPATH_ENTRY_PC";

    public static final String MSG_NULL_CLASSPATH_ENTRY_SS =
            PACKAGE_PREFIX + "NULL_CLASSPATH_ENTRY_SS";
}
