/*
 * Switches the calling process to another user's identity. It edits the parent's process entry
 * rather than its own, so the new IDs last after this command ends. Every setter is called with
 * the init context. With "-" it also resets the mask, the working directory and the environment
 * from the user's table entry.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FileSystem;
import com.ellebex.util.memix.filesystem.Mask;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;
import com.ellebex.util.memix.users.UID;
import com.ellebex.util.memix.users.UserTableEntry;
import com.ellebex.util.memix.users.Users;
import com.ellebex.util.string.StringUtil;

import java.util.Hashtable;

/**
 * Implementation of the SU command.
 *
 */

public class SuCommand extends Command {

  public SuCommand(ProcessContext parent,
		   PID processID) {
    super(parent, processID);
  }

  public void run() {
    FileSystem fileSystem = getHost().getFileSystem();
    Users users = getHost().getUsers();
    ProcessContext init = getHost().getInitContext();

    Hashtable args = 
      StringUtil.parse(getProcessEntry().getArguments(), 1, SuFactory.ARGS);
    String[] tailArgs = (String[])args.get("untagged");
    // Up to two positional words: the user name, which defaults to "root", and the password.
    if (tailArgs.length > 2) {
      PackageInfo.throwBadArgumentCount(tailArgs.length);
    }

    String name = "root";
    if (tailArgs.length > 0) {
      name = tailArgs[0];
    }

    String pwd = null;
    if (tailArgs.length > 1) {
      pwd = tailArgs[1];
    }

    boolean login = (args.get(SuFactory.SWITCH_LOGIN) != null);

    ProcessTableEntry pe = getParent().getProcessEntry();

    // Translate the name into a UID, and authenticate it. If we are
    // superuser, however, then don't do the authentication.
    UID userID = users.find(name);
    if (!isPrivileged()) {
      users.authenticate(userID, pwd);
    }
    UserTableEntry ue = users.getEntry(userID);

    pe.setRealUserID(init, userID);
    pe.setEffectiveUserID(init, userID);
    // Both the real and the effective group IDs take the user's default group.
    pe.setRealGroupID(init, ue.getDefaultGroupID());
    pe.setEffectiveGroupID(init, ue.getDefaultGroupID());

    if (login) {
      pe.setMask(init, new Mask(2));
      // The home directory must be executable by the parent before it becomes the working
      // directory. The user and group IDs above are already set by this point.
      fileSystem.
	getDirectoryNode(init, ue.getHome()). 
	assertCanExecute(getParent());
      pe.setWorkingDirectory(init, ue.getHome());
      pe.setEnv(init, ue.getDefaultEnvironment());
    }
    kill();
  }
}
