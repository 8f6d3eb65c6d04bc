/*
 * Supplies PsCommand instances for the ps file under the user binaries directory and declares the
 * switches that PsCommand reads back from this class.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

import java.util.Hashtable;

/**
 * Factory to get command that performs the PS function.
 *
 */

public class PsFactory
  implements CommandFactory {
  
  private static final String NAME = "ps";
  static final String SWITCH_LONG = "-l";
  static final String SWITCH_EVERY = "-e";
  /**
   * Lowercase ID switches filter by effective IDs and uppercase ones by real IDs.
   */
  static final String SWITCH_EFFECTIVE_UID = "-u";
  static final String SWITCH_REAL_UID = "-U";
  static final String SWITCH_EFFECTIVE_GID = "-g";
  static final String SWITCH_REAL_GID = "-G";
  /**
   * Maps each switch to the number of values that follow it. -l and -e are bare flags, and the
   * four ID switches take one value each, which PsCommand reads as element 0 of a String array.
   */
  static final Hashtable ARGS = new Hashtable();
  static {
    ARGS.put(SWITCH_LONG, new Integer(0));
    ARGS.put(SWITCH_EVERY, new Integer(0));
    ARGS.put(SWITCH_EFFECTIVE_UID, new Integer(1));
    ARGS.put(SWITCH_REAL_UID, new Integer(1));
    ARGS.put(SWITCH_EFFECTIVE_GID, new Integer(1));
    ARGS.put(SWITCH_REAL_GID, new Integer(1));
  }
  
  public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

  public static final String HELP =
    "ps [-l] [-e] [-u <user ID>] [-U <user ID>] " +
      "[-g <group ID>] [-G <group ID>]";


  public String getHelp() {
    return HELP;
  }

  /**
   * Returns the command that runs as the given process.
   *
   */
  public Command getCommand(ProcessContext parent,
                            PID processID) {
    return new PsCommand(parent, processID);
  }
}
