/*
 * Describes df to the host's command table: SolarisHost registers an instance under FILE_ID, and
 * each getCommand call builds a fresh DfCommand for the new process.
 */
package com.ellebex.util.memix.solaris;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.commands.Command;
import com.ellebex.util.memix.commands.CommandFactory;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

import java.util.Hashtable;

/**
 * Factory for the df command.
 */
public class DfFactory implements CommandFactory
{
    private static final String NAME          = "df";
    static final String         SWITCH_KBYTES = "-k";

    /**
     * Switch table that DfCommand passes to StringUtil.parse; anything not listed here ends up
     * untagged, which df rejects.
     */
    static final Hashtable ARGS = new Hashtable();
    static {
        ARGS.put(SWITCH_KBYTES, new Integer(0));
    }

    public static final FID FILE_ID = SolarisHost.DIR_USR_BIN.append(NAME);

    public String getHelp()
    {
        return HELP;
    }
    public static final String HELP = NAME + " [" + SWITCH_KBYTES + "]";

    public Command getCommand(ProcessContext parent, PID processID)
    {
        return new DfCommand(parent, processID);
    }
}
