package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

/**
 * CdFactory makes instances of CdCommand.
 *
 * @see CdCommand
 */
public class CdFactory
	implements CommandFactory
{
	private static final String NAME = "cd";

	/**
	 * The command's path: cd appended to DIR_USR_BIN.
	 */
	public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

	/**
	 * Usage text; the path is optional and defaults to the home directory.
	 */
	public static final String HELP = NAME + " [<path>]";
	
	/**
	 * get help from cd
	 */
	public String getHelp() {
		return HELP;
	}
	
	/**
	 * Create a new factory
	 */
	public Command getCommand(ProcessContext parent, PID processID) {
		return new CdCommand(parent, processID);
	}
}
