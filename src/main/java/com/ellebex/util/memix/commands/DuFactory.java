/*
 * Registers du under the user binary directory, with usage text for zero or more paths, and
 * creates a new DuCommand for each run.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

public class DuFactory implements CommandFactory {

    private static final String NAME = "du";

    public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

    public static final String HELP = NAME + " <path>*";

    public String getHelp() {
        return HELP;
    }
    public Command getCommand(ProcessContext parent, PID processID) {
        return (Command) new DuCommand(parent, processID);
    }
}
