package com.ellebex.rolloutexpress.hierarchies.compexport;

/**
 * Component Export messages.
 */
public interface Messages {

    /** Message prefix for this package */
    public static final String PACKAGE_PREFIX = "compexport.";

    /**
     * CompExportException(s, attachedResource)
     */
    public static final String MSG_RESOURCE_NOT_SAVED = PACKAGE_PREFIX+"RESOURCE_NOT_SAVED";

    /**
     * CompExportException(s)
     */
    public static final String MSG_FAILED_TO_LOAD_EXPORTER = PACKAGE_PREFIX+"FAILED_TO_LOAD_EXPORTER";

    /**
     * CompExportException(componentName, componentLabel, folderPath)
     */
    public static final String MSG_COMP_EXISTS = PACKAGE_PREFIX+"COMP_EXISTS";

    /**
     * CompExportException(status)
     */
    public static final String MSG_UNKNOWN_STATUS = PACKAGE_PREFIX+"UNKNOWN_STATUS";

    /**
     * CompExportException(componentName)
     */
    public static final String MSG_FAILED_TO_BUILD_COMP = PACKAGE_PREFIX+"FAILED_TO_BUILD_COMP";

    /**
     * CompExportException(compType)
     */
    public static final String MSG_NO_SUCH_COMP_TYPE = PACKAGE_PREFIX+"NO_SUCH_COMP_TYPE";

    /**
     * CompExportException(s, browserTypeName)
     */
    public static final String MSG_INVALID_BROWSER_TYPE_NAME = PACKAGE_PREFIX+"INVALID_BROWSER_TYPE_NAME";

    /**
     * CompExportException(exporterClassName)
     */
    public static final String MSG_COMP_EXPORT_REQUIRES_A_BROWSER_TYPE = PACKAGE_PREFIX+"COMP_EXPORT_REQUIRES_A_BROWSER_TYPE";

    /**
     * CompExportException(compTypeDisplayName)
     */
    public static final String MSG_COMP_CANNOT_CHECK_IN_CURRENT = PACKAGE_PREFIX+"COMP_CANNOT_CHECK_IN_CURRENT";

    /**
     * CompExportException(systemId, systemLabel, platformId, platformLabel)
     */
    public static final String MSG_PLATFORM_NOT_COMPATIBLE = PACKAGE_PREFIX+"PLATFORM_NOT_COMPATIBLE";

    /**
     * CompExportException(s, favorDevice)
     */
    public static final String MSG_HOST_DOES_NOT_HAVE_REQUIRED_SYSTEM_SERVICE = PACKAGE_PREFIX+"HOST_DOES_NOT_HAVE_REQUIRED_SYSTEM_SERVICE";

    /**
     * CompExportException(s)
     */
    public static final String MSG_DYNAMIC_EXPORT_REQUIRES_HOSTID = PACKAGE_PREFIX+"DYNAMIC_EXPORT_REQUIRES_HOSTID";

    /**
     * ResourceException(s, attachedException)
     */
    public static final String MSG_INFRASTRUCTURE_ERROR = PACKAGE_PREFIX+"INFRASTRUCTURE_ERROR";

    /**
     * ResourceException(s, state)
     */
    public static final String MSG_INVALID_RESOURCE_STATUS = PACKAGE_PREFIX+"INVALID_RESOURCE_STATUS";

    /**
     * ResourceException(s, actionType)
     */
    public static final String MSG_CREATE_REMOTE_FILE_NO_HOST = PACKAGE_PREFIX+"CREATE_REMOTE_FILE_NO_HOST";

    /**
     * ResourceException(s)
     */
    public static final String MSG_EXPORT_RESOURCE_NO_HOST = PACKAGE_PREFIX+"EXPORT_RESOURCE_NO_HOST";

    /**
     * ResourceException(s, typename)
     */
    public static final String MSG_NO_RESOURCE_TYPE = PACKAGE_PREFIX+"NO_RESOURCE_TYPE";

    /** ResourceException(s) */
    public static final String MSG_FAILED_TO_GET_BROWSERS =
            PACKAGE_PREFIX+"FAILED_TO_GET_BROWSERS";

    /**
     * ComponentExportException(comptoken)
     */
    public static final String MSG_INVALID_COMP_TOKEN = PACKAGE_PREFIX+"INVALID_COMP_TOKEN";

    /**
     * ResourceException(componentName, execId)
     */
    public static final String MSG_EXISTING_COMPONENT = PACKAGE_PREFIX+"EXISTING_COMPONENT";

    /**
     * ComponentExportException(componentName)
     */
    public static final String MSG_EXPORTING_COMPONENT = PACKAGE_PREFIX+"EXPORTING_COMPONENT";
}
