package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

/**
 * CatFactory makes instances of CatCommand.
 *
 * @see CatCommand
 */
public class CatFactory
	implements CommandFactory
{
	private static final String NAME = "cat";

	/**
	 * The command's path: cat appended to DIR_USR_BIN.
	 */
	public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

	/**
	 * Usage text; the plus sign means one or more paths.
	 */
	public static final String HELP = NAME + " <path>+";
	
	/**
	 * get help from cat
	 */
	public String getHelp() {
		return HELP;
	}
	
	/**
	 * Create a new factory
	 */
	public Command getCommand(ProcessContext parent, PID processID) {
		return new CatCommand(parent, processID);
	}
}
