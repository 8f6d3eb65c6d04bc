package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

import java.util.Hashtable;

/**
 * Factory to get command that performs the RM function.
 *
 */

public class RmFactory
  implements CommandFactory {
  
  private static final String NAME = "rm";
  static final String SWITCH_RECURSIVE = "-R";

  static final Hashtable ARGS = new Hashtable();
  static {
    // -R is a plain flag with no value.
    ARGS.put(SWITCH_RECURSIVE, new Integer(0));
  }
  
  public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

  /**
   * The trailing + means one or more paths; RmCommand rejects an empty list.
   */
  public static final String HELP =
    "rm [-R] <path>+";


  public String getHelp() {
    return HELP;
  }

  /**
   * Returns the command that runs as the given process.
   *
   */
  public Command getCommand(ProcessContext parent,
                            PID processID) {
    return new RmCommand(parent, processID);
  }
}
