package com.ellebex.rolloutexpress.command;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;

/**
 * The AixNativePlatformIntegration is the concrete platform dependent
 * implementation of the NativePlatformIntegration class. It defines
 * and implements all AIX specific behavior.
 */
public class AixNativePlatformIntegration
    extends
        PosixNativePlatformIntegration {
    /**
     * The ww flags keep long command lines from being cut off, so the parser sees each full
     * command.
     */
    private static final String DEFAULT_CONFIG_LIST_PROCESSES_CMD = "/usr/bin/ps auxww";
    /**
     * This column offset belongs to the output of the ps command above. Changing the ps flags can
     * shift it.
     */
    private static final String DEFAULT_CONFIG_PARSE_CMD_OFFSET = "62";

    // CONSTRUCTORS

    private AixNativePlatformIntegration() { }

    public AixNativePlatformIntegration(Application inApplication) throws ConfigurationException {
        super(inApplication);
    }

    // METHODS
    // overridden methods
    protected String getDefaultProcessListCmd() {
        return DEFAULT_CONFIG_LIST_PROCESSES_CMD;
    }

    protected String getDefaultParseCmdOffset() {
        return DEFAULT_CONFIG_PARSE_CMD_OFFSET;
    }

}
