/*
 * Registers kill under the user binary directory, with usage text for one PID, and creates a new
 * KillCommand for each run.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

public class KillFactory implements CommandFactory {

    private static final String NAME = "kill";

    public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

    public static final String HELP = NAME + " <pid>";

    public String getHelp() {
        return HELP;
    }
    public Command getCommand(ProcessContext parent, PID processID) {
        return (Command) new KillCommand(parent, processID);
    }
}
