package com.ellebex.rolloutexpress.command;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;

/**
 * The CygwinNativePlatformIntegration is the concrete platform dependent
 * implementation of the NativePlatformIntegration class. It defines
 * and implements all Cygwin specific behavior.
 */
public class CygwinNativePlatformIntegration
    extends
        PosixNativePlatformIntegration {
    /**
     * The command is a bare name, so it is found on the PATH of the spawned process, unlike the
     * absolute paths used on Linux, AIX and HP-UX.
     */
    private static final String DEFAULT_CONFIG_LIST_PROCESSES_CMD = "ps -fa";
    /**
     * This column offset belongs to the output of ps -fa. Changing the ps flags can shift it.
     */
    private static final String DEFAULT_CONFIG_PARSE_CMD_OFFSET = "39";
    /**
     * Like ps, diff is found on PATH here, while Linux uses /usr/bin/diff.
     */
    private static final String DEFAULT_CONFIG_SHELL_DIFF_CMD = "diff";

    // CONSTRUCTORS

    private CygwinNativePlatformIntegration() { }

    public CygwinNativePlatformIntegration(Application inApplication) throws ConfigurationException {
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

    /**
     * default command to use for shell diffs
     */
    protected String getDefaultShellDiffCmd() {
        return DEFAULT_CONFIG_SHELL_DIFF_CMD;
    }
}
