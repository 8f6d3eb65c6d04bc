/*
 * Registers cp under the user binary directory, supplies its usage text and switch table, and
 * creates a new CpCommand for each run.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

import java.util.Hashtable;

public class CpFactory implements CommandFactory {

    private static final String NAME = "cp";

    static final String SWITCH_RECURSIVE = "-R";
    /**
     * Switch table handed to StringUtil.parse by CpCommand, with -R entered with the value 0.
     */
    static final Hashtable ARGS = new Hashtable();
    static {
        ARGS.put(SWITCH_RECURSIVE, new Integer(0));
    }
    
    public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

    /**
     * Usage: optional -R, one or more sources, then one destination.
     */
    public static final String HELP = 
        NAME + " [" + SWITCH_RECURSIVE + "] <source path>+ <dest path>";

    public String getHelp() {
        return HELP;
    }
    public Command getCommand(ProcessContext parent, PID processID) {
        return (Command) new CpCommand(parent, processID);
    }
}
