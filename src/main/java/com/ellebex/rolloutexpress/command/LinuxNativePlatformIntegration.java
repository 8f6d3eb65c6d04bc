package com.ellebex.rolloutexpress.command;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;

/**
 * The LinuxNativePlatformIntegration is the concrete platform dependent
 * implementation of the NativePlatformIntegration class. It defines
 * and implements all Linux specific behavior.
 */
public class LinuxNativePlatformIntegration
    extends
        PosixNativePlatformIntegration {
    /**
     * The ww flags keep long command lines from being cut off, so the parser sees each full
     * command.
     */
    private static final String DEFAULT_CONFIG_LIST_PROCESSES_CMD = "/bin/ps auxww";
    /**
     * This offset belongs to the output of the ps command above. Changing the flags can shift the
     * column.
     */
    private static final String DEFAULT_CONFIG_PARSE_CMD_OFFSET = "61";
    /**
     * The absolute path means the command does not depend on PATH, unlike Cygwin's bare diff.
     */
    private static final String DEFAULT_CONFIG_SHELL_DIFF_CMD = "/usr/bin/diff";

    // CONSTRUCTORS

    private LinuxNativePlatformIntegration() { }

    public LinuxNativePlatformIntegration(Application inApplication) throws ConfigurationException {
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
