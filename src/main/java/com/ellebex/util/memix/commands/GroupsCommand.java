/*
 * Prints the names of all groups that list the process's effective user as a member, on one line
 * separated by spaces; any argument beyond the command name is rejected.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.groups.Groups;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;

import java.io.PrintWriter;
import java.util.Arrays;

public class GroupsCommand extends Command {

    public GroupsCommand(ProcessContext parent, PID processID) {

        super(parent, processID);
    }

    public void run() {
        Groups g = getHost().getGroups();
        ProcessTableEntry pe = getProcessEntry();
        PrintWriter out = pe.getStdout();               

        String[] args = pe.getArguments();
        if ( args.length != 1 ) {
            PackageInfo.throwBadArgumentCount(args.length);
        }
        // Membership is looked up for the effective user, so a set-UID run shows the owner's
        // groups; sorting the IDs keeps the order the same on every run.
        GID[] IDs = g.findWithMember(pe.getEffectiveUserID());
        Arrays.sort(IDs);
        for ( int i = 0; i < IDs.length; i++ ) {
            // A space goes before every name except the first, so the line has no leading or
            // trailing space.
            if ( i > 0 ) {
                out.print(' ');
            }
            out.print(g.getEntry(IDs[i]).getName());
        }
        out.println();
        kill();
    }
}
