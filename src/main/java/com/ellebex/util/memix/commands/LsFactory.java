/*
 * Registers ls under Host.DIR_USR_BIN and declares its switches; LsCommand reads SWITCH_ALL,
 * SWITCH_LONG and ARGS, which is why they are package-visible.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

import java.util.Hashtable;

/**
 * Factory to get command that performs the LS function.
 */
public class LsFactory implements CommandFactory {

    private static final String NAME = "ls";

    static final String SWITCH_ALL = "-a";
    static final String SWITCH_LONG = "-l";
    /**
     * Maps each switch to an Integer given to StringUtil.parse; both get 0, and LsCommand only
     * tests whether a switch's key is present.
     */
    static final Hashtable ARGS = new Hashtable();
    static {
        ARGS.put(SWITCH_ALL, new Integer(0));
        ARGS.put(SWITCH_LONG, new Integer(0));
    }

    public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

    public static final String HELP = NAME + " [" + SWITCH_ALL + "] [" + SWITCH_LONG + "] <path>*";

    public String getHelp() {
        return HELP;
    }

    public Command getCommand(ProcessContext parent, PID processID) {
        return new LsCommand(parent, processID);
    }
}
