package com.ellebex.rolloutexpress.command;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;

/**
 * The HpuxNativePlatformIntegration is the concrete platform dependent
 * implementation of the NativePlatformIntegration class. It defines
 * and implements all HPUX specific behavior.
 */
public class HpuxNativePlatformIntegration
    extends
        PosixNativePlatformIntegration {
    /**
     * The absolute path means the command is found without depending on PATH.
     */
    private static final String DEFAULT_CONFIG_LIST_PROCESSES_CMD = "/bin/ps -efx";
    /**
     * The offset equals Linux's value even though the ps flags differ. Each offset must match its
     * own command's output.
     */
    private static final String DEFAULT_CONFIG_PARSE_CMD_OFFSET = "61";

    // CONSTRUCTORS

    private HpuxNativePlatformIntegration() { }

    public HpuxNativePlatformIntegration(Application inApplication) throws ConfigurationException {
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
