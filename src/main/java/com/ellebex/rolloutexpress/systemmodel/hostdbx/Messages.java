package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
 * These are message keys and config names for the host database. Most message keys start with
 * "hostdb.". Database constraint keys are "pm.constraint." followed by the exact constraint name,
 * so renaming a constraint means changing its key too. MSG_INVALID_APP_IP reuses the network
 * address-not-found code rather than a key of its own.
 */
public interface Messages {
    /** The prefix to use for all messages related to the host database. */
    public static final String PACKAGE_PREFIX = "hostdb.";

    ////////////////////////////////////////////////////////////////////////////////
    // Config variable descriptions.

    /** Name of the config variable that determines whether duplicate IP
     * addresses are allowed in the host database. */
    public static final String CONFIG_VARNAME_ENABLE_DUPLICATE_IPS =
        PACKAGE_PREFIX + "enableDuplicateIPs";

    /**
     * This is the help text for CONFIG_VARNAME_ENABLE_DUPLICATE_IPS. The accepted values are true
     * or false.
     */
    public static final String DOC_CONFIG_ENABLE_DUPLICATE_IPS =
        "allow saving multiple hosts with the same ip addresses (true|false)";

    /** Name of the config variable that contains the ip address of the
     *  master server */
    public static final String CONFIG_VARNAME_MS_IP =
        PACKAGE_PREFIX + "ms.ipaddress";

    /**
     * This is the help text for CONFIG_VARNAME_MS_IP.
     */
    public static final String DOC_CONFIG_MS_IP =
        "master server ip address";

    /** Name of the config variable that contains the port of the
     *  master server node instance */
    public static final String CONFIG_VARNAME_MS_PORT =
        PACKAGE_PREFIX + "ms.port";

    /**
     * This is the help text for CONFIG_VARNAME_MS_PORT.
     */
    public static final String DOC_CONFIG_MS_PORT =
        "master server port";

    /** Name of the config variable that contains the connection type for the
     *  master server node instance */
    public static final String CONFIG_VARNAME_MS_CONNECTION_TYPE =
        PACKAGE_PREFIX + "ms.connectiontype";

    /**
     * This is the help text for CONFIG_VARNAME_MS_CONNECTION_TYPE. The accepted values are raw or
     * ssl.
     */
    public static final String DOC_CONFIG_MS_CONNECTION_TYPE =
        "master server connection type (raw|ssl)";

    ////////////////////////////////////////////////////////////////////////////////
    // Constraints.

    /** prefix for database constraints defined for the PM subsystem. */
    public static final String CONSTRAINT_PREFIX =
        "pm.constraint.";

    ////////////////////////////////////////////////////////////////////////////////
    // Constraint messages.

    /** Message for an invalid host type name. */
    public static final String MSG_INVALID_HOSTTYPE_NAME =
        PACKAGE_PREFIX + "INVALID_HOSTTYPE_NAME";

    /** Message for an invalid host type description. */
    public static final String MSG_INVALID_HOSTTYPE_DESC =
        PACKAGE_PREFIX + "INVALID_HOSTTYPE_DESC";

    /** Message for the constraint <code>c_hosttype_var_unique_name</code> defined
     * for the <code>Host_Type_Variable</code> SQL table. */
    public static final String MSG_DUPLICATE_VAR_NAME =
        PACKAGE_PREFIX + "DUPLICATE_VAR_NAME";

    /** Message for the constraint <code>c_hosttype_var_default</code> defined
     * for the <code>Host_Type_Variable</code> SQL table. */
    public static final String MSG_UNKNOWN_VAR_NAME =
        PACKAGE_PREFIX + "UNKNOWN_VAR_NAME";

    /** Message for the constraint <code>c_hosttype_var_default</code> defined
     * for the <code>Host_Type_Variable</code> SQL table. */
    public static final String MSG_INVALID_VAR_NAME =
        PACKAGE_PREFIX + "INVALID_VAR_NAME";

    /** Message for the constraint <code>c_hosttype_var_default</code> defined
     * for the <code>Host_Type_Variable</code> SQL table. */
    public static final String MSG_RESERVED_VAR_NAME =
        PACKAGE_PREFIX + "RESERVED_VAR_NAME";

    /** Message for the constraint <code>c_hosttype_var_default</code> defined
     * for the <code>Host_Type_Variable</code> SQL table. */
    public static final String MSG_INVALID_VAR_DEFAULT =
        PACKAGE_PREFIX + "INVALID_VAR_DEFAULT";

    /** Message for the constraint <code>c_hosttype_var_default</code> defined
     * for the <code>Host_Type_Variable</code> SQL table. */
    public static final String MSG_INVALID_VAR_OVERRIDE =
        PACKAGE_PREFIX + "INVALID_VAR_OVERRIDE";

    /** Message for the constraint <code>c_host_ref_hosttype</code> defined
     * for the <code>Host</code> SQL table. */
    public static final String MSG_DBCON_HOST_REF_HOSTTYPE =
        CONSTRAINT_PREFIX + "c_host_ref_hosttype";

    /** Message for the constraint <code>c_host_ref_parent</code> defined
     * for the <code>Host</code> SQL table. */
    public static final String MSG_DBCON_HOST_REF_PARENT =
        CONSTRAINT_PREFIX + "c_host_ref_parent";

    /** Message for the constraint <code>c_hosttype_unique_name</code> defined
     * for the <code>Host_Type</code> SQL table. */
    public static final String MSG_DBCON_HOSTTYPE_UNIQUE_NAME =
        CONSTRAINT_PREFIX + "c_hosttype_unique_name";

    /** Message for the constraint <code>c_host_ref_var</code> defined
     * for the <code>Host_Variable</code> SQL table. */
    public static final String MSG_DBCON_HOST_REF_VAR =
        CONSTRAINT_PREFIX + "c_host_ref_var";

    /** Message for the validator <code>HostNameValidator</code>. */
    public static final String MSG_INVALID_HOST_NAME =
        PACKAGE_PREFIX + "INVALID_HOST_NAME";

    /** Message for the validator <code>HostDescValidator</code>. */
    public static final String MSG_INVALID_HOST_DESC =
        PACKAGE_PREFIX + "INVALID_HOST_DESC";

    /** Message for the constraint <code>c_host_unique_name</code> defined
     * for the <code>Host</code> SQL table. */
    public static final String MSG_DBCON_HOST_UNIQUE_NAME =
        CONSTRAINT_PREFIX + "c_host_unique_name";

    /** Message for the constraint <code>c_host_ref_hostset</code> defined
     * for the <code>Host_Set_Reference</code> SQL table. */
    public static final String MSG_DBCON_HOST_REF_HOSTSET =
        CONSTRAINT_PREFIX + "c_host_ref_hostset";

    /** Message for the validator <code>HostValidator</code>. */
    public static final String MSG_NO_RA_ON_HOST =
        PACKAGE_PREFIX + "NO_RA_ON_HOST";

    /** Message for the validator <code>AppRawPortValidator</code>. */
    public static final String MSG_INVALID_APP_RAW_PORT =
        PACKAGE_PREFIX + "INVALID_APP_RAW_PORT";

    /** Message for the validator <code>AppSshPortValidator</code>. */
    public static final String MSG_INVALID_APP_SSH_PORT =
        PACKAGE_PREFIX + "INVALID_APP_SSH_PORT";

    /** Message for the validator <code>AppIPAddressValidator</code>. */
    public static final String MSG_INVALID_APP_IP =
        NetMessageCode.TRNS_ADDR_HOST_NOT_FOUND.getCode();

    /** Message for the validator <code>AppParentValidator</code>. */
    public static final String MSG_EMPTY_APP_PARENT =
        PACKAGE_PREFIX + "EMPTY_APP_PARENT";

    /** Message for the validator <code>AppParentValidator</code>. */
    public static final String MSG_NO_APP_PARENT =
        PACKAGE_PREFIX + "NO_APP_PARENT";

    /** Message for the validator <code>AppParentValidator</code>. */
    public static final String MSG_INVALID_APP_PARENT_TYPE =
        PACKAGE_PREFIX + "INVALID_APP_PARENT_TYPE";

    /** Message for the validator <code>AppParentValidator</code>. */
    public static final String MSG_INVALID_MS_APP_PARENT =
        PACKAGE_PREFIX + "INVALID_MS_APP_PARENT";

    /** Message for the constraint <code>c_hostset_unique_name</code> defined
     * for the <code>Host_Set</code> SQL table. */
    public static final String MSG_DBCON_HOSTSET_UNIQUE_NAME =
        CONSTRAINT_PREFIX + "c_hostset_unique_name";

    /** Message for the constraint <code>c_hostset_ref_host</code> defined
     * for the <code>Host_Set_Reference</code> SQL table. */
    public static final String MSG_DBCON_HOSTSET_REF_HOST =
        CONSTRAINT_PREFIX + "c_hostset_ref_host";

    /** Message for the constraint <code>c_hostset_parent_ref_child</code> defined
     * for the <code>Host_Set_Reference</code> SQL table. */
    public static final String MSG_DBCON_HOSTSET_REF_HOSTSET =
        CONSTRAINT_PREFIX + "c_hostset_parent_ref_child";

    /** Message for the constraint <code>c_hostset_ref_search</code> defined
     * for the <code>Host_Set_Reference</code> SQL table. */
    public static final String MSG_DBCON_HOSTSET_REF_SEARCH =
        CONSTRAINT_PREFIX + "c_hostset_ref_search";

    /** Message for the validator <code>HostSetNameValidator</code> */
    public static final String MSG_INVALID_HOSTSET_NAME =
        PACKAGE_PREFIX + "INVALID_HOSTSET_NAME";

    /** Message for the validator <code>HostSetDescValidator</code> */
    public static final String MSG_INVALID_HOSTSET_DESC =
        PACKAGE_PREFIX + "INVALID_HOSTSET_DESC";

    /** Message for the constraint <code>c_hostsearch_unique_name</code> defined
     * for the <code>Host_Search</code> SQL table. */
    public static final String MSG_DBCON_SEARCH_UNIQUE_NAME =
        CONSTRAINT_PREFIX + "c_hostsearch_unique_name";

    /** Message for the constraint class <code>HostSearchNameValidator</code>. */
    public static final String MSG_INVALID_SEARCH_NAME =
        PACKAGE_PREFIX + "INVALID_SEARCH_NAME";

    /** Message for the constraint class <code>HostSearchDescValidator</code>. */
    public static final String MSG_INVALID_SEARCH_DESC =
        PACKAGE_PREFIX + "INVALID_SEARCH_DESC";

    /** Message for the constraint class <code>HostSearchValidator</code>. */
    public static final String MSG_EMPTY_SEARCH_CRITERIA =
        PACKAGE_PREFIX + "EMPTY_SEARCH_CRITERIA";

    /** Message for the constraint <code>MillenniumHostSetValidator</code>. */
    public static final String MSG_CANNOT_ADD_MS =
        PACKAGE_PREFIX + "CANNOT_ADD_MS";

    /** Message for the constraint <code>MillenniumHostSetValidator</code>. */
    public static final String MSG_CANNOT_REMOVE_MS =
        PACKAGE_PREFIX + "CANNOT_REMOVE_MS";

    /** Message for the constraint <code>MillenniumHostValidator</code>. */
    public static final String MSG_CANNOT_DELETE_MS_HOST =
        PACKAGE_PREFIX + "CANNOT_DELETE_MS_HOST";

    /** Message for the constraint <code>HostIDValidator</code>. */
    public static final String MSG_INVALID_APP_HOSTID =
        PACKAGE_PREFIX + "INVALID_APP_HOSTID";

    /** Message for the constraint <code>c_app_ref_parent</code> defined
     * for the <code>App_Parent</code> SQL table. */
    public static final String MSG_DBCON_APP_REF_PARENT =
        CONSTRAINT_PREFIX + "c_app_ref_parent";

    /** Message for the constraint <code>c_app_unique_port_ip</code> defined
     * for the <code>App_Parent</code> SQL table. */
    public static final String MSG_DBCON_APP_UNIQUE_PORT_IP =
        CONSTRAINT_PREFIX + "c_app_unique_port_ip";

    /** Message for the validator <code>HostMFOCategoryValidator</code>. */
    public static final String MSG_HOST_TYPE_MODIFIED =
        PACKAGE_PREFIX + "HOST_TYPE_MODIFIED";

    /** Message for the validator <code>HostMFOCategoryValidator</code>. */
    public static final String MSG_INVALID_MS_ADDR_CONFIG =
        PACKAGE_PREFIX + "INVALID_MS_ADDR_CONFIG";

    /** Message for the validator <code>HostMFOCategoryValidator</code>. */
    public static final String MSG_INVALID_MS_CONNECTION_TYPE_CONFIG =
        PACKAGE_PREFIX + "INVALID_MS_CONNECTION_TYPE_CONFIG";

    /** Message for the validator <code>HostMFOCategoryValidator</code>. */
    public static final String MSG_CANNOT_CONFIGURE_MS_APP =
        PACKAGE_PREFIX + "CANNOT_CONFIGURE_MS_APP";

    /** message for when a disabled subsystem tries to perform an operation */
    public static final String MSG_NO_HOSTDB_SUBSYSTEM =
        PACKAGE_PREFIX + "NO_HOSTDB_SUBSYSTEM";

    /** message to print out the lost of hosts with duplicate ip
     * addresses at startup */
    public static final String MSG_STARTUP_DUPLICATE_IPS =
        PACKAGE_PREFIX + "STARTUP_DUPLICATE_IPS";

    /** message when an error occurs validating the ip addresses in the hostdb
     * at startup */
    public static final String MSG_ERROR_VALIDATING_IPS =
        PACKAGE_PREFIX + "ERROR_VALIDATING_IPS";

    /** message to print out a duplicate ip, when a user attempts to add one */
    public static final String MSG_DUPLICATE_APP_IP =
        PACKAGE_PREFIX + "DUPLICATE_APP_IP";

    /** error message when a cycle is detected when adding a host to a hostset */
    public static final String MSG_HOSTSET_CYCLE =
        PACKAGE_PREFIX + "HOSTSET_CYCLE";

    /** error message when a cycle is detected when making a host a child of
     * a virtual host */
    public static final String MSG_VIRTUAL_HOST_CYCLE =
        PACKAGE_PREFIX + "VIRTUAL_HOST_CYCLE";

    /** error message when trying to make non-virtual host a parent an
     * app instance */
    public static final String MSG_VIRTUAL_HOST_APPS =
        PACKAGE_PREFIX + "VIRTUAL_HOST_APPS";

    /** error message when trying to add a reservation when an
        existing one exists */
    public static final String MSG_RESERVATION_CONFLICT =
        PACKAGE_PREFIX + "RESERVATION_CONFLICT";

    /** error message when a reservation is expected, but not found */
    public static final String MSG_NO_RESERVATION =
        PACKAGE_PREFIX + "NO_RESERVATION";

    /** error message when trying to change the TR info without checking
        in the original user */
    public static final String MSG_INVALID_TR_ADDRESS_CHANGE =
        PACKAGE_PREFIX + "INVALID_TR_ADDRESS_CHANGE";

    /** error message when trying to change the parent of an app
        already assigned to a user */
    public static final String MSG_INVALID_APP_PARENT_CHANGE =
        PACKAGE_PREFIX + "INVALID_APP_PARENT_CHANGE";

    /** error message when trying to change a user as being avaliable when
        that user is assigned to an existing app */
    public static final String MSG_INVALID_TR_TYPE_CHANGE =
        PACKAGE_PREFIX + "INVALID_TR_TYPE_CHANGE";

    /** error message when a reservation is required, but not provided */
    public static final String MSG_RESERVATION_REQUIRED =
        PACKAGE_PREFIX + "RESERVATION_REQUIRED";

    /** error message when a reservation is provided, but not allowed */
    public static final String MSG_RESERVATION_NOT_ALLOWED =
        PACKAGE_PREFIX + "RESERVATION_NOT_ALLOWED";
}
