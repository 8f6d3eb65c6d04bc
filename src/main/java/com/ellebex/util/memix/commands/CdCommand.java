package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.DirectoryNode;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.FileSystem;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;
import com.ellebex.util.memix.users.Users;

/**
 * CdCommand sets the working directory for the current process.
 */
public class CdCommand
  extends Command
{
	
	/**
	 * Create a new command.
	 */
	public CdCommand(ProcessContext parent, PID processID) {
		super(parent, processID);
	}

	/**
	 * Run method for the cd command.  Changes the working directory of the current process.
	 * If no argument is given then go to the home directory for the current user.
	 */
	public void run()
	{
		Users  u = getHost().getUsers();
		FileSystem f = getHost().getFileSystem();
		ProcessTableEntry pe = getProcessEntry();

		String[] args = pe.getArguments();
		// Accepts the command name alone or with exactly one path.
		if ((args.length < 1) || (args.length > 2)) {
			PackageInfo.throwBadArgumentCount(args.length);
		}

		FID path;
		if (args.length == 2) {
			path = new FID(args[1]);
		}
		else {
			// With no path, cd goes to the current user's home directory.
			path = u.getEntry(getUserID()).getHome();
		}
		
		DirectoryNode node = f.getDirectoryNode(this, path);
		// Requires execute permission on the target directory before the working directory
		// changes.
		node.assertCanExecute(this);
		// Sets the parent's working directory, not this command's, using the resolved full ID
		// instead of the typed path.
		getParent().getProcessEntry().setWorkingDirectory(this, node.getFullFileID());

		kill();		
	}
}
