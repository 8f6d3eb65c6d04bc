package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.groups.Groups;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.users.UID;

import java.util.Hashtable;

/**
 * Creates a user with a default group, a home directory path and an optional
 * password, and adds the user to that group.  Only privileged users may
 * create users.  The home directory itself is not created.
 */
public class MkUserCommand extends Command {

    public MkUserCommand(ProcessContext parent, PID processID) {
        super(parent, processID);
    }

    public void run() {
        Groups g = getHost().getGroups();
        String[] args = getProcessEntry().getArguments();
        if ((args.length < 4) || (args.length > 5)) {
            PackageInfo.throwBadArgumentCount(args.length);
        }
        GID groupID = g.find(args[2]);
        // The new user inherits the caller's command search path.
        Hashtable env = new Hashtable();
        Object path = getProcessEntry().getEnv(SessionCommand.ENV_PATH);
        if (path != null) {
            env.put(SessionCommand.ENV_PATH, path);
        }
        UID userID = getHost().getUsers().create(this, args[1],
                                                 (args.length == 5) ? args[4] : null,
                                                 new FID(args[3]), groupID, env);
        g.getEntry(groupID).addUser(this, userID);
        kill();
    }
}
