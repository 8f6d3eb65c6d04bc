package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FileSystem;
import com.ellebex.util.memix.filesystem.Mask;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;
import com.ellebex.util.memix.users.UID;
import com.ellebex.util.memix.users.UserTableEntry;
import com.ellebex.util.memix.users.Users;

/**
 * Logs the parent process in as the named user: sets its IDs, mask, working directory and
 * environment.
 */
public class LoginCommand extends Command {
    
    public LoginCommand(ProcessContext parent, PID processID) {

        super(parent, processID);
    }

    public void run() {
        FileSystem f = getHost().getFileSystem();
        Users u = getHost().getUsers();

        // so that we can update resources which are system only
        ProcessContext init = getHost().getInitContext();
        
        // throws an exception if the argument count is wrong. When we return
        // from this block, the args are a valid array specifying a login as
        // the user.

        String[] args = getProcessEntry().getArguments();
        if ( ( args.length < 2 ) || ( args.length > 3 ) ) {
            PackageInfo.throwBadArgumentCount(args.length);
        }
        String name = args[1];
        String pwd = null;
        if ( args.length == 3 ) {
            pwd = args[2];
        }
        // All changes go to the parent's entry, so they remain after this command is killed.
        ProcessTableEntry pe = getParent().getProcessEntry();

        UID userID = u.find(name);
        // Authentication runs before any field of the parent's entry is changed.
        u.authenticate(userID, pwd);
        UserTableEntry ue = u.getEntry(userID);

        pe.setRealUserID(init, userID);
        pe.setEffectiveUserID(init, userID);
        pe.setRealGroupID(init, ue.getDefaultGroupID());
        pe.setEffectiveGroupID(init, ue.getDefaultGroupID());

        pe.setMask(init, new Mask(2));

        // The home directory must be executable by the parent under its new IDs before it becomes
        // the working directory.
        f.getDirectoryNode(init, ue.getHome()).assertCanExecute(getParent());
        pe.setWorkingDirectory(init, ue.getHome());

        // assign the user's default environment

        pe.setEnv(init, ue.getDefaultEnvironment());

        kill();
    }    
}
