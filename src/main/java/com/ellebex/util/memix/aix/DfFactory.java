/*
 * Registers df as a command: it supplies the file ID under the host's user binary directory, the
 * help text, the switch table DfCommand parses with, and a new DfCommand for each request.
 */
package com.ellebex.util.memix.aix;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.commands.Command;
import com.ellebex.util.memix.commands.CommandFactory;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

import java.util.Hashtable;

/**
 * DfFactory makes instances of DfCommand.
 *
 * @see DfCommand
 */
public class DfFactory
	implements CommandFactory
{
	private static final String NAME = "df";
	static final String  SWITCH_KBYTES = "-k";
	/**
	 * Shared by every DfCommand and filled once by the static block below.
	 */
	static final Hashtable ARGS = new Hashtable();

	public static final FID FILE_ID = AixHost.DIR_USR_BIN.append(NAME);

	public static final String HELP = NAME + " [" + SWITCH_KBYTES + ']';
	
	static
	{
		// -k is the only switch df recognises.
		ARGS.put(SWITCH_KBYTES, new Integer(0));
	}

	/**
	 * get help from df
	 */
	public String getHelp() {
		return HELP;
	}
	
	/**
	 * Create a new factory
	 */
	public Command getCommand(ProcessContext parent, PID processID) {
		return new DfCommand(parent, processID);
	}
}
