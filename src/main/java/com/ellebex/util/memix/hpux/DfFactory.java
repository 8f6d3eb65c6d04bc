package com.ellebex.util.memix.hpux;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.commands.Command;
import com.ellebex.util.memix.commands.CommandFactory;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

import java.util.Hashtable;

/**
 * Factory for the {@link DfCommand df command}.
 *
 */
public class DfFactory implements CommandFactory {

    /**
     * Also the last path component of FILE_ID.
     */
    private static final String NAME = "df";

    /**
     * Report the file system usage statistics in kbytes.
     */
    static final String SWITCH_KBYTES = "-k";
    
    /**
     * Switch table handed to StringUtil.parse by DfCommand.
     */
    static final Hashtable ARGS;
    static {
        ARGS = new Hashtable();
        ARGS.put(SWITCH_KBYTES, new Integer(0));
    }

    /**
     * HpuxHost registers the factory under this file ID.
     */
    public static final FID FILE_ID = HpuxHost.DIR_USR_BIN.append(NAME);
    
    
    /**
     * The help text.
     */
    public static final String HELP = "df [-k]";
    
    
    /**
     * @return the help text for the command.
     */
    public String getHelp () {
        return (HELP);
    }


    /**
     *
     * @return DfCommand
     */
    public Command getCommand (ProcessContext parentContext, PID processID) {
        // Builds a fresh command for every invocation.
        return (new DfCommand(parentContext, processID));
    }
}
