package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

/**
 * Factory to get command that performs the RMDIR function.
 *
 */

public class RmDirFactory
  implements CommandFactory {
  
  private static final String NAME = "rmdir";
  public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

  /**
   * The trailing + means one or more paths, matching the count check in RmDirCommand.
   */
  public static final String HELP = "rmdir <path>+";


  public String getHelp() {
    return HELP;
  }

  /**
   * Returns the command that runs as the given process.
   *
   */
  public Command getCommand(ProcessContext parent,
                            PID processID) {
    // Each call builds a new command bound to the given process.
    return new RmDirCommand(parent, processID);
  }
}
