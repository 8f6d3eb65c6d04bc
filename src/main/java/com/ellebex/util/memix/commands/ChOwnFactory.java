/*
 * Registers chown as a command: it supplies the file ID under the user binary directory, the help
 * text showing the user:group argument form, the -R switch table ChOwnCommand parses with, and a
 * new ChOwnCommand for each request.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

import java.util.Hashtable;

/**
 * ChOwnFactory makes instances of ChOwnCommand.
 *
 * @see ChOwnCommand
 */
public class ChOwnFactory
	implements CommandFactory
{
	private static final String NAME = "chown";
	static final String SWITCH_RECURSIVE = "-R";
	/**
	 * Shared by every ChOwnCommand and filled once in the static block below.
	 */
	static final Hashtable      ARGS = new Hashtable();

	public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

	public static final String HELP = NAME + " [" + SWITCH_RECURSIVE + "] [<user name>][:<group name>] <path>+";

	static
	{
		// -R is the only switch chown recognises.
		ARGS.put(SWITCH_RECURSIVE, new Integer(0));
	}
	
	/**
	 * get help from chown
	 */
	public String getHelp() {
		return HELP;
	}
	
	/**
	 * Create a new factory
	 */
	public Command getCommand(ProcessContext parent, PID processID) {
		return new ChOwnCommand(parent, processID);
	}
}
