/*
 * Registers ln under the user binary directory, supplies its usage text and its switch table, and
 * creates a new LnCommand for each run.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

import java.util.Hashtable;

/**
 * Switches:
 *   -p -- make parent directories
 */
public class LnFactory implements CommandFactory {

    private static final String NAME = "ln";

    static final String SWITCH_PARENTS = "-p";
    /**
     * Switch table handed to StringUtil.parse by LnCommand, with -p entered with the value 0.
     */
    static final Hashtable ARGS = new Hashtable();
    static {
        ARGS.put(SWITCH_PARENTS, new Integer(0));
    }
    
    public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

    /**
     * Usage: optional -p, a source, and an optional target.
     */
    public static final String HELP = 
        NAME + " [" + SWITCH_PARENTS + "] <source> [<target>]";

    public String getHelp() {
        return HELP;
    }
    public Command getCommand(ProcessContext parent, PID processID) {
        return (Command) new LnCommand(parent, processID);
    }
}
