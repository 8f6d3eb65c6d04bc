/*
 * Registers mkgrp under Host.DIR_USR_BIN and builds a new MkGrpCommand per call; HELP marks the
 * group name required and the password optional, matching the two or three arguments MkGrpCommand
 * accepts.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

/**
 * Factory to get command that performs the MKGRP function.
 */
public class MkGrpFactory implements CommandFactory {

    private static final String NAME = "mkgrp";

    public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

    public static final String HELP = NAME + " <group name> [<password>]";

    public String getHelp() {
        return HELP;
    }

    public Command getCommand(ProcessContext parent, PID processID) {
        return new MkGrpCommand(parent, processID);
    }
}
