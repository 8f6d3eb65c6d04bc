/*
 * Registers login under the user binary directory, with usage text for a user name and an optional
 * password, and creates a new LoginCommand for each run.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

public class LoginFactory implements CommandFactory {

    private static final String NAME = "login";
        
    public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

    public static final String HELP = NAME + " <user name> [<password>]";

    public String getHelp() {
        return HELP;
    }
    public Command getCommand(ProcessContext parent, PID processID) {
        return (Command) new LoginCommand(parent, processID);
    }
}
