package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.groups.Groups;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;

/**
 * Changes the group IDs of the calling process to the named group, or to the
 * user's default group when none is named.  Unprivileged users must be
 * members of the group and give its password, if it has one.
 */
public class NewGrpCommand extends Command {

    public NewGrpCommand(ProcessContext parent, PID processID) {
        super(parent, processID);
    }

    public void run() {
        Groups g = getHost().getGroups();
        ProcessContext init = getHost().getInitContext();
        String[] args = getProcessEntry().getArguments();
        if (args.length > 3) {
            PackageInfo.throwBadArgumentCount(args.length);
        }
        GID groupID;
        if (args.length == 1) {
            groupID = getHost().getUsers().getEntry(getUserID()).getDefaultGroupID();
        } else {
            groupID = g.find(args[1]);
            if (!isPrivileged()) {
                g.authenticate(groupID, getUserID(), (args.length == 3) ? args[2] : null);
            }
        }
        // The calling process's entry is changed, so the new group outlasts newgrp's kill.
        ProcessTableEntry pe = getParent().getProcessEntry();
        pe.setRealGroupID(init, groupID);
        pe.setEffectiveGroupID(init, groupID);
        kill();
    }
}
