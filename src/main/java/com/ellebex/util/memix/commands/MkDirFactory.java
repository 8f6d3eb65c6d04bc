package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

import java.util.Hashtable;

/**
 * Factory to get command that performs the MKDIR function.
 */
public class MkDirFactory implements CommandFactory {

    private static final String NAME = "mkdir";

    static final String SWITCH_PARENTS = "-p";
    static final Hashtable ARGS = new Hashtable();
    static {
        // -p creates missing parents and accepts an existing directory.
        ARGS.put(SWITCH_PARENTS, new Integer(0));
    }

    public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

    public static final String HELP = NAME + " [" + SWITCH_PARENTS + "] <path>+";

    public String getHelp() {
        return HELP;
    }

    public Command getCommand(ProcessContext parent, PID processID) {
        return new MkDirCommand(parent, processID);
    }
}
