/*
 * Supplies the mv command by giving its file ID under Host.DIR_USR_BIN, its usage line, and a new
 * MvCommand for each request.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

/**
 * Factory to get command that performs the MV function.
 */
public class MvFactory implements CommandFactory {

    private static final String NAME = "mv";

    public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

    public static final String HELP = NAME + " <source path>+ <dest path>";

    public String getHelp() {
        return HELP;
    }

    public Command getCommand(ProcessContext parent, PID processID) {
        // Each call builds a separate command bound to the given parent context and process ID.
        return new MvCommand(parent, processID);
    }
}
