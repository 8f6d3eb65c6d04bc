/*
 * Implements lsu, which lists the host's users. Entries are read from the host's UID map in
 * ascending key order. Each prints as name, key, UID, default group ID and home directory,
 * separated by colons, with details taken from the host's Users table. The command takes no
 * arguments and kills its process after the last line.
 */
package com.ellebex.util.memix.posix;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.commands.Command;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;
import com.ellebex.util.memix.users.UID;
import com.ellebex.util.memix.users.UserTableEntry;
import com.ellebex.util.memix.users.Users;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;

public class LsUCommand extends Command {
  public LsUCommand(ProcessContext parent, PID processID) {
    super(parent, processID);
  }

  public void run() {
    ProcessTableEntry pe = getProcessEntry();
    PrintWriter       out = pe.getStdout();
    PosixHost           h = (PosixHost)getHost();
    Users               u = h.getUsers();
    String[]         args = pe.getArguments();

    // Parse the arguments.
    if (args.length != 1) {
      // Exactly one element means only the command name at index 0 was given.
      com.ellebex.util.memix.commands.PackageInfo.throwBadArgumentCount(args.length);
    }

    Hashtable map = h.getUIDMap();
    // Sorting the keys makes the listing order stable across runs.
    TreeSet pIDs = new TreeSet(map.keySet());
    Enumeration e = CollectionUtil.getEnumeration(pIDs);
    while (e.hasMoreElements()) {
      final Long pID = (Long)e.nextElement();
      final UID   ID = (UID)map.get(pID);

      UserTableEntry entry = u.getEntry(ID);
      out.print(entry.getName());
      out.print(':');
      out.print(pID);
      out.print(':');
      out.print(ID);
      out.print(':');
      // This prints the group ID itself, not the group's name.
      out.print(entry.getDefaultGroupID());
      out.print(':');
      out.println(entry.getHome());
    }

    kill();
  }
}
