/*
 * Gathers the descriptive text for executor configuration variables. Each constant is
 * documentation only and sets no value, so changing a string alters only the description, not how
 * anything behaves.
 */
package com.ellebex.rolloutexpress.executor;

public interface StringConstants
{
    public static final String DOC_CONFIG_DEFAULT_USER_TO_RUN_AS =
        "The system user name as whom to execute native commands";

    public static final String DOC_CONFIG_DEFAULT_INSTALL_USER =
        "The system user name who will own installed resources if not specified by the Plan";

    public static final String DOC_CONFIG_DEFAULT_INSTALL_GROUP =
        "The system group name who will own installed resources if not specified by the Plan";

    public static final String DOC_CONFIG_VARNAME_MAX_OUTPUT_SNAPSHOT_BYTES =
        "This is the default maximum output snapshot size for the exec native step";

    public static final String DOC_CONFIG_VARNAME_NON_PLAN_EXEC_NATIVE_TIMEOUT =
        "This is the timeout (in seconds) for exec native steps executed outside a plan";
    
    public static final String DOC_CONFIG_VARNAME_PLAN_TIMEOUT =
        "This is the default timeout (in seconds) for all the plnas.";
    
    public static final String DOC_CONFIG_VARNAME_ARCHIVE_SUFFIXES =
        "Comma separated list of acceptable archive suffixes";

    /**
     * Describes a count of hosts, not a time, unlike the timeout and interval entries around it,
     * which are in seconds.
     */
    public static final String DOC_CONFIG_VARNAME_PLAN_THROTTLE =
        "This is the default number of hosts that are allowed to run simultaneously.";
    
    public static final String DOC_CONFIG_VARNAME_REBOOT_INTERVAL =
        "This is the time interval (in seconds) the master server waits between pings to a remote agent who is in the process of rebooting.";
    
    /**
     * The default of locking every host is stated here only as text; the value itself is not set
     * in this interface.
     */
    public static final String DOC_CONFIG_VARNAME_LOCK_PHYSICAL_HOST = 
        "This specifies whether or not to lock physical hosts during plan" +
        " run. By default all hosts are locked.";
}
