/*
 * Prints the process's real user and group IDs, and adds the effective ones only where they
 * differ. Each ID is followed by its name in parentheses when the user or group table knows it.
 * The command takes no arguments.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.groups.Groups;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;
import com.ellebex.util.memix.users.UID;
import com.ellebex.util.memix.users.Users;

import java.io.PrintWriter;

public class IdCommand extends Command {

    public IdCommand(ProcessContext parent, PID processID) {

        super(parent, processID);
    }

    /**
     * Prints label=ID, adding the name in parentheses only when the user table has that ID; an
     * unknown ID prints as the number alone.
     */
    private void showUserID(PrintWriter out, String label, UID ID) {
        Users u = getHost().getUsers();
        out.print(label);
        out.print('=');
        out.print(ID);
        if ( u.exists(ID) ) {
            out.print('(');
            out.print(u.getEntry(ID).getName());
            out.print(')');
        }
    }

    /**
     * Same as showUserID, but looks the ID up in the group table.
     */
    private void showGroupID(PrintWriter out, String label, GID ID) {
        Groups g = getHost().getGroups();
        out.print(label);
        out.print('=');
        out.print(ID);
        if ( g.exists(ID) ) {
            out.print('(');
            out.print(g.getEntry(ID).getName());
            out.print(')');
        }
    }

    public void run() {
        ProcessTableEntry pe = getProcessEntry();
        PrintWriter out = pe.getStdout();               

        String[] args = pe.getArguments();
        if ( args.length != 1 ) {
            PackageInfo.throwBadArgumentCount(args.length);
        }
        showUserID(out, "uid", pe.getRealUserID());
        out.print(' ');
        showGroupID(out, "gid", pe.getRealGroupID());
        // Effective IDs are shown only when they differ from the real ones, as after a set-UID
        // exec, which appends a space, euid= and the owner's ID.
        if ( ! pe.getRealUserID().equals(pe.getEffectiveUserID()) ) {
            out.print(' ');
            showUserID(out, "euid", pe.getEffectiveUserID());
        }
        if ( ! pe.getRealGroupID().equals(pe.getEffectiveGroupID()) ) {
            out.print(' ');
            showGroupID(out, "egid", pe.getEffectiveGroupID());
        }
        out.println();
        kill();
    }
}
