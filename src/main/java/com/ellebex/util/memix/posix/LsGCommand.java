/*
 * Implements lsg, which lists the host's groups. Entries are read from the host's GID map in
 * ascending key order, and each prints as a line of name, key, GID and comma-separated member
 * names. Group details come from the host's Groups table and member names from its Users table.
 * The command takes no arguments and kills its process once every line is printed.
 */
package com.ellebex.util.memix.posix;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.commands.Command;
import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.groups.GroupTableEntry;
import com.ellebex.util.memix.groups.Groups;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;
import com.ellebex.util.memix.users.UID;
import com.ellebex.util.memix.users.Users;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;

public class LsGCommand extends Command {
  public LsGCommand(ProcessContext parent, PID processID) {
    super(parent, processID);
  }

  public void run() {
    ProcessTableEntry pe = getProcessEntry();
    PrintWriter       out = pe.getStdout();
    PosixHost           h = (PosixHost)getHost();
    Groups              g = h.getGroups();
    Users               u = h.getUsers();
    String[]         args = pe.getArguments();

    // Parse the arguments.
    if (args.length != 1) {
      // Index 0 holds the command name, which df's parsing also skips, so exactly one element
      // means no arguments were given.
      com.ellebex.util.memix.commands.PackageInfo.throwBadArgumentCount(args.length);
    }

    Hashtable map = h.getGIDMap();
    // Copying the keys into a TreeSet sorts them, so output order is fixed rather than following
    // the Hashtable.
    TreeSet pIDs = new TreeSet(map.keySet());
    Enumeration e = CollectionUtil.getEnumeration(pIDs);
    while (e.hasMoreElements()) {
      final Long pID = (Long)e.nextElement();
      final GID   ID = (GID)map.get(pID);

      GroupTableEntry entry = g.getEntry(ID);
      out.print(entry.getName());
      out.print(':');
      out.print(pID);
      out.print(':');
      out.print(ID);
      out.print(':');

      // add each of the members of the group
      UID[] userIDs = entry.getMemberIDs();
      for (int i = 0; i < userIDs.length; i++) {
	// A comma goes before every member except the first, so three members print as "a,b,c". A
	// group with no members ends at the trailing colon.
	if (i > 0) {
	  out.print(',');
	}
	out.print(u.getEntry(userIDs[i]).getName());
      }

      out.println();
    }

    kill();
  }
}
