/*
 * Prints a ps report of the process table to this process's standard output. Switches are parsed
 * from the words after the command name. The table's PIDs are sorted, and each one is filtered
 * either by the caller's effective user or by the given user and group criteria; -e turns the
 * filter off. Long format adds four ID columns before the PID, and each process's own arguments
 * follow it.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.PrintUtil;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;
import com.ellebex.util.memix.processes.Processes;
import com.ellebex.util.memix.users.UID;
import com.ellebex.util.string.StringUtil;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Implementation of the PS command.
 *
 */

public class PsCommand extends Command {
  /**
   * Column width passed to every PrintUtil.print call, for header cells and row cells alike.
   */
  private static final int WIDTH = 5;

  public PsCommand(ProcessContext parent, PID processID) {
    super(parent, processID);
  }

  public void run() {
    Processes processes = getHost().getProcesses();
    ProcessTableEntry pe = getProcessEntry();
    PrintWriter out = pe.getStdout();

    Hashtable args = StringUtil.parse(pe.getArguments(), 1, PsFactory.ARGS);
    String[] tailArgs = (String[])args.get("untagged");
    // ps takes no positional words, so any untagged argument is reported as a bad count.
    if (tailArgs.length != 0) {
      PackageInfo.throwBadArgumentCount(tailArgs.length);
    }
    boolean longFormat = args.get(PsFactory.SWITCH_LONG) != null;
    boolean every = args.get(PsFactory.SWITCH_EVERY) != null;
    // Set by any of the four ID switches; once set, the default filter on the caller's effective
    // user ID no longer applies.
    boolean criteriaSet = false;
    UID realUserID = null;
    if (args.get(PsFactory.SWITCH_REAL_UID) != null) {
      realUserID = new UID(((String[])args.get(PsFactory.SWITCH_REAL_UID))[0]);
      criteriaSet = true;
    }
    UID effectiveUserID = null;
    if (args.get(PsFactory.SWITCH_EFFECTIVE_UID) != null) {
      effectiveUserID =
        new UID(((String[])args.get(PsFactory.SWITCH_EFFECTIVE_UID))[0]);
      criteriaSet = true;
    }
    GID realGroupID = null;
    if (args.get(PsFactory.SWITCH_REAL_GID) != null) {
      realGroupID = new GID(((String[])args.get(PsFactory.SWITCH_REAL_GID))[0]);
      criteriaSet = true;
    }
    GID effectiveGroupID = null;
    if (args.get(PsFactory.SWITCH_EFFECTIVE_GID) != null) {
      effectiveGroupID =
        new GID(((String[])args.get(PsFactory.SWITCH_EFFECTIVE_GID))[0]);
      criteriaSet = true;
    }

    PID[] IDs = processes.getAll();
    // Arrays.sort needs PID to be comparable, and the rows come out in that sorted order.
    Arrays.sort(IDs);

    // The header order matches the row order below: effective UID, real UID, effective GID, real
    // GID.
    if (longFormat) {
      PrintUtil.print(out, "UID", 2, WIDTH, false);
      out.print(' ');
      PrintUtil.print(out, "RUID", 2, WIDTH, false);
      out.print(' ');
      PrintUtil.print(out, "GID", 2, WIDTH, false);
      out.print(' ');
      PrintUtil.print(out, "RGID", 2, WIDTH, false);
      out.print(' ');
    }
    PrintUtil.print(out, "PID", 2, WIDTH, false);
    out.println(" COMMAND");

    for (int i = 0; i < IDs.length; i++) {
      ProcessTableEntry entry = processes.getEntry(IDs[i]);
      // A row is skipped only when -e is absent and every active test fails. With no criteria,
      // only the effective-UID test against the caller is active, so just the caller's processes
      // show. With criteria, that test drops out and the given tests combine by OR: with -u 5 -G
      // 3, a process whose effective UID is 5 or whose real GID is 3 is shown, and unset criteria
      // exclude nothing.
      if (!every &&
          (criteriaSet ||
           !entry.getEffectiveUserID().equals(pe.getEffectiveUserID())) &&
          (realUserID == null ||
           !entry.getRealUserID().equals(realUserID)) &&
          (effectiveUserID == null ||
           !entry.getEffectiveUserID().equals(effectiveUserID)) &&
          (realGroupID == null ||
           !entry.getRealGroupID().equals(realGroupID)) &&
          (effectiveGroupID == null ||
           !entry.getEffectiveGroupID().equals(effectiveGroupID))) {
        continue;
      }
      else {
        if (longFormat) {
          PrintUtil.print(out, entry.getEffectiveUserID().toString(),
                          2, WIDTH, false);
          out.print(' ');
          PrintUtil.print(out, entry.getRealUserID().toString(),
                          2, WIDTH, false);
          out.print(' ');
          PrintUtil.print(out, entry.getEffectiveGroupID().toString(),
                          2, WIDTH, false);
          out.print(' ');
          PrintUtil.print(out, entry.getRealGroupID().toString(),
                          2, WIDTH, false);
          out.print(' ');
        }
        PrintUtil.print(out, IDs[i].toString(), 2, WIDTH, false);
        // The entry's stored arguments, command name first, form the COMMAND column, one space
        // before each.
        String[] arguments = entry.getArguments();
        for (int j = 0; j < arguments.length; j++) {
          out.print(' ');
          out.print(arguments[j]);
        }
        out.println();
      }
    }

    kill();
  }
}
