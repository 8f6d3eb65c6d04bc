package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.processes.PID;

/**
 * Creates command objects on demand.
 */

public interface CommandFactory {

    /**
     * Returns <code>null</code> when no help is available.  Otherwise returns
     * usage string.
     */     
    public String getHelp();

    /**
     * @param parent the context that will be the parent of the command when
     * it is executed
     * @param processID the process ID of the command.
     */
    public Command getCommand(ProcessContext parent, PID processID);
}
