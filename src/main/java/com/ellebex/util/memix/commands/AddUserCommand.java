package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.groups.Groups;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;
import com.ellebex.util.memix.users.Users;

/**
 * AddUserCommand adds a user to a group.
 *
 */
public class AddUserCommand
  extends Command
{

	/**
	 * Create a new command.
	 */
	public AddUserCommand(ProcessContext parent, PID processID) {
		super(parent, processID);
	}

	/**
	 * Run method for the adduser command.  Adds a user to a group.
	 */
	public void run()
	{
		Groups g = getHost().getGroups();
		Users  u = getHost().getUsers();
		ProcessTableEntry pe = getProcessEntry();

		String[] args = pe.getArguments();
		// Exactly two arguments must follow the command name, the user first and then the group.
		if (args.length != 3) {
			PackageInfo.throwBadArgumentCount(args.length);
		}

		String user = args[1];
		String group = args[2];

		// Evaluation order is group find, entry fetch, user find, then addUser, so a lookup that
		// throws stops before any change.
		g.getEntry(g.find(group)).addUser(this, u.find(user));

		// Reached only if the lookups and addUser did not throw.
		kill();		
	}
}
