package com.ellebex.rolloutexpress.command;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;

/**
 * Solaris specific commands can be driven through here.  Supplies the
 * Solaris defaults for PosixNativePlatformIntegration.
 *
 */
public class SolarisNativePlatformIntegration
    extends PosixNativePlatformIntegration
{
    /**
     * Config Var defaults.
     */
    private static final String DEFAULT_CONFIG_LIST_PROCESSES_CMD
	    = "/usr/ucb/ps -auxww";

    /**
     * Kept as a string because defaults are passed as strings; it is read back as the int 61.
     */
    private static final String DEFAULT_CONFIG_PARSE_CMD_OFFSET
	    = "61";

    /**
     * Private, so instances can only be made with an Application.
     */
    private SolarisNativePlatformIntegration()
    {
    }

    /**
     * Constructor - creates the native interface.
     *
     * @param       inApplication the owning application
     */
    public SolarisNativePlatformIntegration(Application inApplication)
	    throws ConfigurationException {
	super(inApplication);
    }

    /**
     * Default value for the process list command.
     *
     * @return  String the default list processes command
     */
    protected String getDefaultProcessListCmd() {
	return DEFAULT_CONFIG_LIST_PROCESSES_CMD;
    }

    protected String getDefaultParseCmdOffset() {
	return DEFAULT_CONFIG_PARSE_CMD_OFFSET;
    }
}
