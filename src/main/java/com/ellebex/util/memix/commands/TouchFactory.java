/*
 * Supplies TouchCommand instances for the touch file under the user binaries directory, along with
 * its switches and help text.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

import java.util.Hashtable;

/**
 * Factory to get command that performs the TOUCH function.
 *
 */

public class TouchFactory
  implements CommandFactory {

  private static final String NAME = "touch";

  static final String SWITCH_PARENTS = "-p";
  static final String SWITCH_SIZE = "-s";
  static final String SWITCH_TIME = "-t";

  /**
   * -p is a bare flag. -s and -t each take one value, which TouchCommand reads as element 0 of a
   * String array.
   */
  static final Hashtable ARGS = new Hashtable();
  static {
    ARGS.put(SWITCH_PARENTS, new Integer(0));
    ARGS.put(SWITCH_SIZE, new Integer(1));
    ARGS.put(SWITCH_TIME, new Integer(1));
  }

  public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

  /**
   * Built from the switch constants, giving "touch [-p] [-s <size>] [-t <MMDDhhmmYY>] <path>+", so
   * renaming a switch updates the help text.
   */
  public static final String HELP =
    NAME + " [" + SWITCH_PARENTS + "] " +
    "[" + SWITCH_SIZE + " <size>] [" +
    SWITCH_TIME + " <MMDDhhmmYY>] <path>+";

  public String getHelp() {
    return HELP;
  }

  /**
   * Returns the command that runs as the given process.
   *
   */
  public Command getCommand(ProcessContext parent,
                            PID processID) {
    return new TouchCommand(parent, processID);
  }
}
