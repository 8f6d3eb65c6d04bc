/*
 * Message keys for errors raised in this package, held as interface constants so other classes can
 * name them. Each key is the prefix "plg." followed by an upper-case code, so MSG_PLUGIN_EXISTS is
 * "plg.PLUGIN_EXISTS". PACKAGE_UI_PREFIX extends the prefix to "plg.ui.".
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

/**
 * User-readable messages for this package.
 */
public interface Messages {

    // Package prefix
    public static final String PACKAGE_PREFIX = "plg.";

    // UI Messages
    public static final String PACKAGE_UI_PREFIX = PACKAGE_PREFIX + "ui.";


    // Error codes supported by this package
    public static final String MSG_EMPTY_SEARCH_CRITERIA = PACKAGE_PREFIX + "EMPTY_SEARCH_CRITERIA";
    /**
     * Each field here is a compile-time constant, so its text is inlined into the classes that use
     * it; a changed key or PACKAGE_PREFIX reaches those classes only after they are recompiled.
     */
    public static final String MSG_INVALID_JAR_FILE = PACKAGE_PREFIX + "INVALID_JAR_FILE";
    public static final String MSG_JAR_ENTRY_NOT_FOUND = PACKAGE_PREFIX + "JAR_ENTRY_NOT_FOUND";
    public static final String MSG_MALFORMED_ENTRY_NAME = PACKAGE_PREFIX + "MALFORMED_ENTRY_NAME";
    public static final String MSG_DESCRIPTOR_NOT_SIGNED = PACKAGE_PREFIX + "DESCRIPTOR_NOT_SIGNED";
    public static final String MSG_TOO_MANY_CERTIFICATES = PACKAGE_PREFIX + "TOO_MANY_CERTIFICATES";
    public static final String MSG_INVALID_PLUGIN_VERSION = PACKAGE_PREFIX + "INVALID_PLUGIN_VERSION";
    public static final String MSG_INVALID_PREVIOUS_PLUGIN_VERSION = PACKAGE_PREFIX + "INVALID_PREVIOUS_PLUGIN_VERSION";
    public static final String MSG_INVALID_DEPENDENCY = PACKAGE_PREFIX + "INVALID_DEPENDENCY";
    public static final String MSG_INVALID_MENU_ORDER = PACKAGE_PREFIX + "INVALID_MENU_ORDER";
    public static final String MSG_PLUGIN_EXISTS = PACKAGE_PREFIX + "PLUGIN_EXISTS";
    public static final String MSG_FOLDER_CREATE_ERROR = PACKAGE_PREFIX + "FOLDER_CREATE_ERROR";
    /**
     * Key strings must stay distinct from one another, since two constants with equal text would
     * resolve to the same message.
     */
    public static final String MSG_OBJECT_DEPENDENCY_ERROR = PACKAGE_PREFIX + "OBJECT_DEPENDENCY_ERROR";
    public static final String MSG_NOT_OBJECT_OWNER = PACKAGE_PREFIX + "NOT_OBJECT_OWNER";
    public static final String MSG_UNEXPECTED_ERROR = PACKAGE_PREFIX + "UNEXPECTED_ERROR";
    public static final String MSG_OPERATION_RUNNING = PACKAGE_PREFIX + "OPERATION_RUNNING";
    public static final String MSG_NO_PERMISSION = PACKAGE_PREFIX + "NO_PERMISSION";
    public static final String MSG_INVALID_PLUGIN_DIR = PACKAGE_PREFIX + "INVALID_PLUGIN_DIR";
    public static final String MSG_INVALID_PLUGIN_FILE = PACKAGE_PREFIX + "INVALID_PLUGIN_FILE";
    public static final String MSG_UNMATCHED_PLUGIN_FILE = PACKAGE_PREFIX + "UNMATCHED_PLUGIN_FILE";
    public static final String MSG_IMPORT_INTERRUPTED = PACKAGE_PREFIX + "IMPORT_INTERRUPTED";
    public static final String MSG_PLUGIN_AUTO_LOAD_ERROR = PACKAGE_PREFIX + "PLUGIN_AUTO_LOAD_ERROR";
    public static final String MSG_CIRCULAR_DEPENDENCY = PACKAGE_PREFIX + "CIRCULAR_DEPENDENCY";

    /**
     * The blank lines only group the keys; the groups below use the same "plg." prefix and share
     * one namespace with the keys above.
     */
    public static final String MSG_CERTIFICATE_MISMATCH = PACKAGE_PREFIX + "CERTIFICATE_MISMATCH";
    public static final String MSG_CERTIFICATE_SUBJECT_DN_MISMATCH = PACKAGE_PREFIX + "CERTIFICATE_SUBJECT_DN_MISMATCH";
    public static final String MSG_CERTIFICATE_CA_CERT_MISMATCH = PACKAGE_PREFIX + "CERTIFICATE_CA_CERT_MISMATCH";
    public static final String MSG_CERTIFICATE_SS_CERT_MISMATCH = PACKAGE_PREFIX + "CERTIFICATE_SS_CERT_MISMATCH";
    public static final String MSG_INVALID_SS_CERT = PACKAGE_PREFIX + "INVALID_SS_CERT";

    public static final String MSG_COMPONENT_RESOURCE_MISMATCH = PACKAGE_PREFIX + "COMPONENT_RESOURCE_MISMATCH";
    /**
     * This is a separate key from the one above despite the shared stem:
     * "plg.COMPONENT_RESOURCE_MISMATCH2" versus "plg.COMPONENT_RESOURCE_MISMATCH".
     */
    public static final String MSG_COMPONENT_RESOURCE_MISMATCH2 = PACKAGE_PREFIX + "COMPONENT_RESOURCE_MISMATCH2";
    public static final String MSG_OBJECT_CREATION_ERROR = PACKAGE_PREFIX + "OBJECT_CREATION_ERROR";

    public static final String MSG_INVALID_CREATE_REPO_STATE = PACKAGE_PREFIX + "INVALID_CREATE_REPO_STATE";
    public static final String MSG_RESOURCE_TYPE_MISMATCH = PACKAGE_PREFIX + "RESOURCE_TYPE_MISMATCH";

    /**
     * Interface fields are implicitly public, static and final, so the explicit modifiers change
     * nothing.
     */
    public static final String MSG_INVALID_CACERT_PASSWORD_ERROR = PACKAGE_PREFIX + "INVALID_CACERT_PASSWORD_ERROR";


}
