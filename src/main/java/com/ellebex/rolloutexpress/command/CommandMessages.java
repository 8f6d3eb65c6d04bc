package com.ellebex.rolloutexpress.command;

/**
 * Contains all of the message keys specific to the command
 * resource message bundle.
 *
 */
public interface CommandMessages {
    /** the optional prefix for all messages */
    static final String MSG_PREFIX                 = "cmd.";

    /** can not connect to the rolloutexpress agent */
    public static final String FAIL_CONNECT_AGENT      = "cmd.FAIL_CONNECT_AGENT";

    /** no net subsystem. */
    public static final String NO_NET_SUBSYSTEM        = "cmd.NO_NET_SUBSYSTEM";

     /** default provider ping error */
    public static final String DFLT_PROVIDER_PING_ERR  =  "cmd.DFLT_PROVIDER_PING_ERR";
    
    /** invalid url */
    public static final String ERR_INAVLID_URL        = "cmd.ERR_INAVLID_URL";
    
    /** invalid regex */
    public static final String  ERR_INAVLID_REGEX     = "cmd.ERR_INAVLID_REGEX";

    /** Initial connection test not valid */
    public static final String ERR_CHECK_URL          = "cmd.ERR_CHECK_URL";

    /** Initial connection test failed; pattern does not produce a match */
    public static final String URL_PATTERN_NO_MATCH   = "cmd.URL_PATTERN_NO_MATCH";

    /** no subsystem */
    public static final String NO_SUBSYSTEM           = "cmd.NO_SUBSYSTEM";

    // FileSubsystem messages
    /** encountered an error trying to create a directory */
    public static final String ERR_TARGET_PATH_CREATION = "cmd.ERR_TARGET_PATH_CREATION";

    /** invalid incoming path */
    public static final String INVALID_INCOMING_PATH_NULL = "cmd.INVALID_INCOMING_PATH_NULL";

    /** delete path does not exist */
    public static final String ERR_DELETE_PATH_DNE     = "cmd.ERR_DELETE_PATH_DNE";

    /** error deleting the path */
    public static final String ERR_DELETE_PATH         = "cmd.ERR_DELETE_PATH";

    /** get info path does not exist */
    public static final String ERR_GET_INFO_PATH_DNE   = "cmd.ERR_GET_INFO_PATH_DNE";

    /** error occurred getting information about the path */
    public static final String ERR_GET_INFO            = "cmd.ERR_GET_INFO";

    /** error while attempting to configure the process listing */
    public static final String ERR_PROC_CMD_CONFIG       = "cmd.ERR_PROC_CMD_CONFIG";

    /** error while attempting to configure the ls command */
    public static final String ERR_LS_CMD_CONFIG       = "cmd.ERR_LS_CMD_CONFIG";

    /** error while attempting to access the file */
    public static final String ERR_FILE_ACCESS              = "cmd.ERR_FILE_ACCESS";

    /** the directory listing path does not exist */
    public static final String ERR_DIR_LIST_PATH_DNE        = "cmd.ERR_DIR_LIST_PATH_DNE";

    /** an error occured while trying to get the directory listing */
    public static final String ERR_DIR_LIST                 = "cmd.ERR_DIR_LIST";

    /** the provided directory is empty */
    public static final String ERR_DIR_LIST_EMPTY_DIR       = "cmd.ERR_DIR_LIST_EMPTY_DIR";

    // SourceFileIOManager messages
    /** error installing a resource. wrong number of arguments */
    public static final String ERR_RSRC_INSTALL_WRONG_NUMBER_ARGS        = "cmd.ERR_RSRC_INSTALL_WRONG_NUMBER_ARGS";

    /** an argument is null. */
    public static final String ERR_2FILEIO_NULL_ARG             = "cmd.ERR_2FILEIO_NULL_ARG";

    /** the target path does not exist */
    public static final String ERR_2FILEIO_ARG_DNE              = "cmd.ERR_2FILEIO_ARG_DNE";

    /** destination argument is null */
    public static final String ERR_2FILEIO_DEST_ARG_NULL        = "cmd.ERR_2FILEIO_DEST_ARG_NULL";

    /** the file operation failed. */
    public static final String ERR_2FILEIO_FAILED               = "cmd.ERR_2FILEIO_FAILED";

    /** error occurred doing the copy */
    public static final String ERR_DO_COPY                      = "cmd.ERR_DO_COPY";

    /** error unpacking a resource. */
    public static final String ERR_RSRC_UNPACK                  = "cmd.ERR_RSRC_UNPACK";

    /** error getting install destination path */
    public static final String ERR_INSTALL_PARENT_PATH_NULL                  = "cmd.ERR_INSTALL_PARENT_PATH_NULL";

    /** error creating install destination path directory */
    public static final String ERR_INSTALL_CANT_CREATE_DIR                  = "cmd.ERR_INSTALL_CANT_CREATE_DIR";

    /** error installing a resource. path must be a directory */
    public static final String ERR_INSTALL_PATH_NOT_DIR       = "cmd.ERR_INSTALL_PATH_NOT_DIR";

    /** error installing a resource */
    public static final String ERR_INSTALL_RSRC     = "cmd.ERR_INSTALL_RSRC";


    // ProcessSubsystem messages
    /** error during ps command */
    public static final String ERR_PS_CMD      = "cmd.ERR_PS_CMD";

    /** parse error */
    public static final String ERR_PARSE_PS_OUTPUT    = "cmd.ERR_PARSE_PS_OUTPUT";

    /** kill command configuration */
    public static final String ERR_PS_KILL_CMD_CONFIG       = "cmd.ERR_PS_KILL_CMD_CONFIG";

    /** kill failed */
    public static final String ERR_PS_KILL_CMD_FAILED = "cmd.ERR_PS_KILL_CMD_FAILED";

    // native subsystem messages
    /** error while attempting to configure receive command */
    public static final String ERR_REC_ARG_CONFIG = "cmd.ERR_REC_ARG_CONFIG";

    /** error while attempting to configure the chmod command */
    public static final String ERR_CHMOD_CMD_CONFIG = "cmd.ERR_CHMOD_CMD_CONFIG";

    /** chmod failed */
    public static final String ERR_CHMOD_FAILED = "cmd.ERR_CHMOD_FAILED";

    /** owner arg is null */
    public static final String ERR_CHOWN_OWNER_NULL = "cmd.ERR_CHOWN_OWNER_NULL";

    /** file does not exist. */
    public static final String ERR_CHOWN_FILE_DNE = "cmd.ERR_CHOWN_FILE_DNE";

    /** error while attempting to configure the chown command */
    public static final String ERR_CHOWN_CMD_CONFIG = "cmd.ERR_CHOWN_CMD_CONFIG";

    /** chown failed */
    public static final String ERR_CHOWN_FAILED = "cmd.ERR_CHOWN_FAILED";

    /** group arg is null */
    public static final String ERR_CHGRP_GROUP_NULL = "cmd.ERR_CHGRP_GROUP_NULL";

    /** error while attempting to configure the chgrp command */
    public static final String ERR_CHGRP_CMD_CONFIG = "cmd.ERR_CHGRP_CMD_CONFIG";

    /** chgrp failed */
    public static final String ERR_CHGRP_FAILED = "cmd.ERR_CHGRP_FAILED";

    /** native command is null */
    public static final String ERR_NATIVE_CMD_NULL = "cmd.ERR_NATIVE_CMD_NULL";

    /** native process execution failed */
    public static final String ERR_EXEC_NATIVE         = "cmd.ERR_EXEC_NATIVE";

    /** native command timed out */
    public static final String ERR_EXEC_NATIVE_CMD_TIMEOUT         = "cmd.ERR_EXEC_NATIVE_CMD_TIMEOUT";
    
    /** native command timed out reading its output stream */
    public static final String ERR_EXEC_NATIVE_STREAM_TIMEOUT         = "cmd.ERR_EXEC_NATIVE_STREAM_TIMEOUT";

    /** process not found */
    public static final String ERR_PROC_NOT_FOUND = "cmd.ERR_PROC_NOT_FOUND";

    /** error creating the memory mapped file. */
    public static final String ERR_MEMIX_CREATE = "cmd.ERR_MEMIX_CREATE";

    /** error getting the memory mapped file handle. */
    public static final String ERR_MEMIX_HANDLE = "cmd.ERR_MEMIX_HANDLE";

    /** error timedout during native command */
    public static final String NATIVE_CMD_TIMED_OUT = "cmd.NATIVE_CMD_TIMED_OUT";

    /** possible problem with user/group info */
    public static final String ERR_UPDATE_OWNERS = "cmd.ERR_UPDATE_OWNERS";

    /** the group name arg is invalid */
    public static final String ERR_GROUP_INVALID = "cmd.ERR_GROUP_INVALID";

    /** the user name arg is invalid */
    public static final String ERR_USER_INVALID = "cmd.ERR_USER_INVALID";

    /** cannot update permissions on parent path self not owner or root */
    public static final String ERR_CHNG_PERMS_PARENT_DIR = "cmd.ERR_CHNG_PERMS_PARENT_DIR";

    /** Root must execute the SUID setting */
    public static final String ERR_NOT_ROOT_SETUID = "cmd.ERR_NOT_ROOT_SETUID";

    /** ps arg is null */
    public static final String ERR_NULL_PS_CMD_LINE = "cmd.ERR_NULL_PS_CMD_LINE";

    /** file is not writable */
    public static final String ERR_FILE_NOT_WRITABLE = "cmd.ERR_FILE_NOT_WRITABLE";

    /** parent is not executable */
    public static final String ERR_PARENT_DIR_NOT_EXECUTABLE = "cmd.ERR_PARENT_DIR_NOT_EXECUTABLE";

    /** parent is not writable */
    public static final String ERR_PARENT_DIR_NOT_WRITABLE = "cmd.ERR_PARENT_DIR_NOT_WRITABLE";

    /** file does not exist */
    public static final String ERR_FILE_NOT_FOUND = "cmd.ERR_FILE_NOT_FOUND";

    /** file is not read-able */
    public static final String ERR_FILE_NOT_READABLE = "cmd.ERR_FILE_NOT_READABLE";

    /** error transforming a file */
    public static final String ERR_TRANSFORM   ="cmd.ERR_TRANSFORM";

    /** error removing a snapshot */
    public static final String ERR_REMOVE_SNAPSHOT   ="cmd.ERR_REMOVE_SNAPSHOT";

    /** error capture snapshot */
    public static final String ERR_CAPTURE_SNAPSHOT   ="cmd.ERR_CAPTURE_SNAPSHOT";

    /**
     * The EJAVA keys below follow the same rule as every key here: the value is the literal "cmd."
     * followed by the constant's name. The strings are written out in full rather than built from
     * MSG_PREFIX, so changing MSG_PREFIX does not change them.
     */
    public static final String ERR_EJAVA_SYSTEM = "cmd.ERR_EJAVA_SYSTEM";
    /**
     * Lookups match on the exact string, so this value must stay identical to its entry in the
     * command resource bundle. Renaming only the value breaks the lookup.
     */
    public static final String ERR_EJAVA_RUNLEVEL_UNKNOWN = "cmd.ERR_EJAVA_RUNLEVEL_UNKNOWN";
    /**
     * The NOT_ABS and NOT_JAR keys are separate bundle entries, and each one needs its own message
     * text.
     */
    public static final String ERR_EJAVA_CLASSPATH_NOT_ABS = "cmd.ERR_EJAVA_CLASSPATH_NOT_ABS";
    public static final String ERR_EJAVA_CLASSPATH_NOT_JAR = "cmd.ERR_EJAVA_CLASSPATH_NOT_JAR";
    /**
     * Cache errors on the classpath have their own key, distinct from the incorrect-entry key
     * below.
     */
    public static final String ERR_EJAVA_CLASSPATH_CACHE_ERROR = "cmd.ERR_EJAVA_CLASSPATH_CACHE_ERROR";
    public static final String ERR_EJAVA_CLASSPATH_INCORRECT_ENTRY = "cmd.ERR_EJAVA_CLASSPATH_INCORRECT_ENTRY";
    /**
     * Each key here needs a matching entry in the bundle. A key without an entry has no message to
     * show.
     */
    public static final String ERR_EJAVA_PARAMETER_MISSING = "cmd.ERR_EJAVA_PARAMETER_MISSING";
    public static final String ERR_EJAVA_CLASSLOADING = "cmd.ERR_EJAVA_CLASSLOADING";
    /**
     * The MSG_ prefix stays in the value, so this key is cmd.MSG_EJAVA_ERROR, not cmd.EJAVA_ERROR.
     * MSG_EMPTY_INSTALL_NAME_DEPLOY further down drops the prefix in its value.
     */
    public static final String MSG_EJAVA_ERROR = "cmd.MSG_EJAVA_ERROR";
    /**
     * This key is separate from ERR_EXEC_NATIVE_CMD_TIMEOUT and NATIVE_CMD_TIMED_OUT. Each timeout
     * key needs its own bundle entry.
     */
    public static final String ERR_EJAVA_TIMEOUT = "cmd.ERR_EJAVA_TIMEOUT";
    public static final String ERR_EJAVA_NULL_EXECUTOR = "cmd.ERR_EJAVA_NULL_EXECUTOR";
    /**
     * The three MSG_EJAVA output keys below keep the MSG_ prefix in their values, like
     * MSG_EJAVA_ERROR does.
     */
    public static final String MSG_EJAVA_NO_INFO_OUTPUT = "cmd.MSG_EJAVA_NO_INFO_OUTPUT";
    public static final String MSG_EJAVA_NO_ERROR_OUTPUT = "cmd.MSG_EJAVA_NO_ERROR_OUTPUT";
    public static final String MSG_EJAVA_SUPPRESSED_OUTPUT = "cmd.MSG_EJAVA_SUPPRESSED_OUTPUT";
    /**
     * The extra spaces before the = are layout only. The value follows the same naming rule as the
     * rest.
     */
    public static final String ERR_EJAVA_UNEXPECTED_ERR   = "cmd.ERR_EJAVA_UNEXPECTED_ERR";

    /** command file not executeable */
    public static final String MSG_CMD_NOT_EXECUTABLE = "cmd.MSG_CMD_NOT_EXECUTABLE";
    /** command file not found */
    public static final String MSG_CMD_NOT_FOUND = "cmd.MSG_CMD_NOT_FOUND";
    /** destination dir not executeable */
    public static final String MSG_DIR_NOT_EXECUTABLE = "cmd.MSG_DIR_NOT_EXECUTABLE";
    /** destination dir not found */
    public static final String MSG_DIR_NOT_FOUND = "cmd.MSG_DIR_NOT_FOUND";

    /** non absolute working directory */
    public static final String ENATIVE_WDIR_NOT_ABSOLUTE="cmd.ENATIVE_WDIR_NOT_ABSOLUTE";
    /** simulate fake error */
    public static final String ENATIVE_ERR_SIMULATE="cmd.ENATIVE_ERR_SIMULATE";

    /** operation not supported */
    public static final String ERR_OPERATION_NOT_SUPPORTED="cmd.ERR_OPERATION_NOT_SUPPORTED";

    /** snapshot capture file does not exist */
    public static final String MSG_ERR_CAPTURE_SNAP_FILE_DNE = "cmd.ERR_CAPTURE_SNAP_FILE_DNE";
    /** snapshot capture file does not exist on remote host */
    public static final String MSG_ERR_CAPTURE_SNAP_FILE_DNE_RH = "cmd.ERR_CAPTURE_SNAP_FILE_DNE_RH";

    /** error running the reboot command */
    public static final String ERR_REBOOT_CMD = "cmd.ERR_REBOOT_CMD";

    /** can not create a temp file */
    public static final String MSG_CANNOT_CREATE_TEMP_FILE = "cmd.MSG_CANNOT_CREATE_TEMP_FILE";

    /** empty generated install name */
    public static final String MSG_EMPTY_INSTALL_NAME_DEPLOY = "cmd.EMPTY_INSTALL_NAME_DEPLOY";

    /** error loading the native library */
    public static final String ERR_EJAVA_NATIVE_LIB_LOAD = "cmd.ERR_EJAVA_NATIVE_LIB_LOAD";

}
