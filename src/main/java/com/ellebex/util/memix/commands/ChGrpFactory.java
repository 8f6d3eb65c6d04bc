/*
 * Registers chgrp as a command: it supplies the file ID under the user binary directory, the help
 * text, the -R switch table ChGrpCommand parses with, and a new ChGrpCommand for each request.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

import java.util.Hashtable;

/**
 * ChGrpFactory makes instances of ChGrpCommand.
 *
 * @see ChGrpCommand
 */
public class ChGrpFactory
	implements CommandFactory
{
	private static final String NAME = "chgrp";
	static final String SWITCH_RECURSIVE = "-R";
	/**
	 * Shared by every ChGrpCommand and filled once in the static block below.
	 */
	static final Hashtable ARGS = new Hashtable();

	public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

	public static final String HELP = NAME + " [" + SWITCH_RECURSIVE + "] <group name> <path>+";

	static
	{
		// -R is the only switch chgrp recognises.
		ARGS.put(SWITCH_RECURSIVE, new Integer(0));
	}
	
	/**
	 * get help from chgrp
	 */
	public String getHelp() {
		return HELP;
	}
	
	/**
	 * Create a new factory
	 */
	public Command getCommand(ProcessContext parent, PID processID) {
		return new ChGrpCommand(parent, processID);
	}
}
