package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

/**
 * AddUserFactory makes instances of AddUserCommand.
 *
 * @see AddUserCommand
 */
public class AddUserFactory
	implements CommandFactory
{
	private static final String NAME = "adduser";

	/**
	 * The command's path: adduser appended to DIR_USR_BIN.
	 */
	public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

	/**
	 * The argument order shown must match AddUserCommand, which reads the user at index 1 and the
	 * group at index 2.
	 */
	public static final String HELP = NAME + " <user name> <group name>";
	
	/**
	 * get help from adduser
	 */
	public String getHelp() {
		return HELP;
	}
	
	/**
	 * Create a new factory
	 */
	public Command getCommand(ProcessContext parent, PID processID) {
		return new AddUserCommand(parent, processID);
	}
}
