/*
 * Registers chmod as a command: it supplies the file ID under the user binary directory, the help
 * text, the -R switch table ChModCommand parses with, and a new ChModCommand for each request.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

import java.util.Hashtable;

/**
 * ChModFactory makes instances of ChModCommand.
 *
 * @see ChModCommand
 */
public class ChModFactory
	implements CommandFactory
{
	private static final String NAME = "chmod";
	static final String SWITCH_RECURSIVE = "-R";
	/**
	 * Shared by every ChModCommand and filled once in the static block below.
	 */
	static final Hashtable      ARGS = new Hashtable();

	public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

	public static final String HELP = NAME + " [" + SWITCH_RECURSIVE + "] <mode> <path>+";

	static
	{
		// -R is the only switch chmod recognises.
		ARGS.put(SWITCH_RECURSIVE, new Integer(0));
	}
	
	/**
	 * get help from chmod
	 */
	public String getHelp() {
		return HELP;
	}
	
	/**
	 * Create a new factory
	 */
	public Command getCommand(ProcessContext parent, PID processID) {
		return new ChModCommand(parent, processID);
	}
}
