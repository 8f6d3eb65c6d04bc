package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

/**
 * Factory to get command that performs the SESSION function.
 *
 */

public class SessionFactory
  implements CommandFactory {
  
  /**
   * The session command is installed under the name bash.
   */
  private static final String NAME = "bash";
  
  public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

  public static final String HELP =
    NAME;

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
    return new SessionCommand(parent, processID);
  }
}
