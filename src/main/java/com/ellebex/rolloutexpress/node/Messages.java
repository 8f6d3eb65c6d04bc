/*
 * Holds string keys for node messages and for configuration documentation, each a dotted key under
 * "node.", "node.admin." or "node.upgrade.". NodeAdminSubsystem implements this interface, so it
 * can name the constants without qualification when it builds ROXMessage errors and
 * DefaultConfiguration entries. NodeSubsystem refers to the same constants through the interface
 * name.
 */
package com.ellebex.rolloutexpress.node;

/**
 * Fields in an interface are implicitly public, static and final, so an implementing class
 * inherits them as its own constants.
 */
public interface Messages
{


    /**
     * Documents the admin max_log_file_bytes setting, whose default in NodeAdminSubsystem is 10 *
     * 1024, or 10240 bytes, per log snapshot.
     */
    public static final String DOC_CONFIG_MAX_LOG_FILE_BYTES =
            "node.doc_config_max_log_file_bytes";

    /**
     * Wraps a PersistenceManagerException raised while looking up the node for getNodeStatus.
     */
    public static final String MSG_ADMIN_ERROR_FETCH_NODE_STATUS =
            "node.admin.ERROR_FETCH_NODE_STATUS";

    /**
     * getLogFileSnapshot uses this key for both a PersistenceManagerException and a
     * ConfigurationException.
     */
    public static final String MSG_ADMIN_ERROR_FETCH_LOG_SNAPSHOT =
            "node.admin.ERROR_FETCH_LOG_SNAPSHOT";

    /**
     * Wraps a PersistenceManagerException raised by clearResourceCache.
     */
    public static final String MSG_ADMIN_ERROR_CLEAR_RES_CACHE =
            "node.admin.ERROR_CLEAR_RES_CACHE";

    /**
     * Both subsystems use this for log_file_location. NodeSubsystem defaults to bin/cr_ld.out, or
     * to bin/cr_agent.out for an Agent. NodeAdminSubsystem defaults to bin/cr_server.out for a
     * Server and to an empty string otherwise.
     */
    public static final String DOC_CONFIG_LOG_FILE_LOCATION =
            "node.DOC_CONFIG_LOG_FILE_LOCATION";

    /**
     * Documents the upgrade task history limit, which defaults to 15 records.
     */
    public static final String DOC_CONFIG_MAX_UPGRADE_TASK_HISTORY =
            "node.DOC_CONFIG_MAX_UPGRADE_TASK_HISTORY";

    /**
     * downloadLogFile turns any UpgradeServiceException into a NodeServiceException carrying this
     * key.
     */
    public static final String MSG_ERR_DOWNLOAD_LOG_FILE =
            "node.upgrade.ERR_DOWNLOAD_LOG_FILE";

    public static final String MSG_ERR_WRITING_FILE =
            "node.upgrade.ERR_WRITING_FILE";

    public static final String MSG_ERR_READING_FILE =
            "node.upgrade.ERR_READING_FILE";

    public static final String MSG_INVALID_DATA_ID =
            "node.upgrade.INVALID_DATA_ID";

    public static final String MSG_ERR_COPY_FILE =
            "node.upgrade.ERR_COPY_FILE";

    public static final String MSG_ERROR_CREATE_JAR_DIRS =
            "node.upgrade.ERROR_CREATE_JAR_DIRS";

    public static final String MSG_ERR_EXTRACT_JAR =
            "node.upgrade.ERR_EXTRACT_JAR";

    public static final String MSG_ERR_FETCH_LOG_FILE_LOCATION =
            "node.upgrade.ERR_FETCH_LOG_FILE_LOCATION";

    public static final String MSG_LOG_FILE_NOT_EXISTS =
            "node.upgrade.LOG_FILE_NOT_EXISTS";

    public static final String MSG_ERR_UPGRADE_DIR =
            "node.upgrade.ERR_UPGRADE_DIR";

    /**
     * Both subsystem constructors use this when creating the upgrade work directory throws
     * FileTransferException. NodeAdminSubsystem wraps the key in a ROXMessage, while NodeSubsystem
     * passes the bare key string.
     */
    public static final String MSG_ERR_INIT_SUBSYSTEM =
            "node.ERR_INIT_SUBSYSTEM";

    public static final String MSG_ERR_CREATE_TEMP_FILE =
            "node.upgrade.ERR_CREATE_TEMP_FILE";

    public static final String MSG_NO_MASTER_SERVER_FOUND =
            "node.upgrade.NO_MASTER_SERVER_FOUND";

    public static final String MSG_PARENT_MISSING =
            "node.upgrade.PARENT_MISSING";

    public static final String MSG_NO_UPGRADE_JARS =
            "node.upgrade.NO_UPGRADE_JARS";

    public static final String MSG_INVALID_UPGRADE_VERSION =
            "node.upgrade.INVALID_UPGRADE_VERSION";

    public static final String MSG_ERR_SEND_FILE =
            "node.upgrade.ERR_SEND_FILE";

    public static final String MSG_ERR_GET_FILE =
            "node.upgrade.ERR_GET_FILE";

    /**
     * Documents the restart wait, which defaults to 10 seconds.
     */
    public static final String DOC_CONFIG_NODE_RESTART_SECONDS =
            "node.upgrade.DOC_CONFIG_NODE_RESTART_SECONDS";

    public static final String MSG_UPGRADING_ENTIRE_NETWORK =
            "node.upgrade.UPGRADING_ENTIRE_NETWORK";

    public static final String MSG_ERR_UPGRADING_NODES =
            "node.upgrade.ERR_UPGRADING_NODES";

    public static final String MSG_ERR_UPGRADING_ENTIRE_NETWORK =
            "node.upgrade.ERR_UPGRADING_ENTIRE_NETWORK";

    public static final String MSG_NODE_REQUIRES_MANUAL_RESTART =
            "node.upgrade.NODE_REQUIRES_MANUAL_RESTART";

    /**
     * The default script is bin/cr_ld, or bin/cr_agent for an Agent. On Win32, bin/restart.cmd
     * replaces both.
     */
    public static final String DOC_CONFIG_RESTART_SCRIPT_LOCATION =
            "node.upgrade.DOC_CONFIG_RESTART_SCRIPT_LOCATION";

    public static final String MSG_ERR_RESTARTING_APP =
            "node.upgrade.ERR_RESTARTING_APP";

    public static final String MSG_ERR_UNKNOWN_TASK_FOR_STATUS =
            "node.upgrade.ERR_UNKNOWN_TASK_FOR_STATUS";

    public static final String MSG_ERR_LOCK_NODE =
            "node.upgrade.ERR_LOCK_NODE";

    public static final String MSG_NO_UPGRADABLE_NODES =
            "node.upgrade.NO_UPGRADABLE_NODES";

    public static final String MSG_RESTART_SCRIPT_NOT_EXISTS =
            "node.upgrade.RESTART_SCRIPT_NOT_EXISTS";

    public static final String MSG_ERR_FIND_RESTART_SCRIPT =
            "node.upgrade.ERR_FIND_RESTART_SCRIPT";

    public static final String MSG_ERR_UNKNOWN_TASK_FOR_ABORT =
            "node.upgrade.ERR_UNKNOWN_TASK_FOR_ABORT";

    public static final String MSG_ERR_CHECK_UPGRADE =
            "node.upgrade.ERR_CHECK_UPGRADE";

    /**
     * The default is 30 * 60 = 1800 seconds. getConfigNodeUpgradeAppTimeout multiplies the value
     * by 1000, returning 1800000 milliseconds.
     */
    public static final String DOC_CONFIG_NODE_UPGRADE_APP_TIMEOUT =
            "node.doc_config_node_upgrade_app_timeout";

    public static final String MSG_ERR_EXEC_CMD_TIMEOUT =
            "node.upgrade.ERR_EXEC_CMD_TIMEOUT";

    public static final String MSG_ERR_EXEC_CMD_FAILED =
            "node.upgrade.ERR_EXEC_CMD_FAILED";

    public static final String MSG_ERR_EXEC_CMD_INTERRUPTED =
            "node.upgrade.ERR_EXEC_CMD_INTERRUPTED";

    public static final String MSG_ERR_EXEC_CMD_STREAM_TIMEOUT =
            "node.upgrade.ERR_EXEC_CMD_STREAM_TIMEOUT";

    public static final String MSG_ERR_MOVE_FILE =
            "node.upgrade.ERR_MOVE_FILE";

    public static final String MSG_NODE_UPGRADE_APP_FAILED =
            "node.upgrade.NODE_UPGRADE_APP_FAILED";

    public static final String MSG_NODE_PLATFORM_NOT_SUPPORTED =
            "node.upgrade.NODE_PLATFORM_NOT_SUPPORTED";

    public static final String MSG_NODE_REQUIRED_PATCHES_MISSING =
            "node.upgrade.NODE_REQUIRED_PATCHES_MISSING";
}
