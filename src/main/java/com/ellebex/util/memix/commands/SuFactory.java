package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

import java.util.Hashtable;

/**
 * Factory to get command that performs the SU function.
 *
 */

public class SuFactory
  implements CommandFactory {
  
  private static final String NAME = "su";
  static final String SWITCH_LOGIN = "-";

  static final Hashtable ARGS = new Hashtable();
  static {
    // "-" is a flag with no value that asks for a login switch.
    ARGS.put(SWITCH_LOGIN, new Integer(0));
  }
  
  public static final FID FILE_ID = Host.DIR_USR_BIN.append(NAME);

  /**
   * The password is optional, and the user name may be omitted too.
   */
  public static final String HELP =
    "su [-] [<user name> [<password>]]";


  public String getHelp() {
    return HELP;
  }

  /**
   * Returns the command that runs as the given process.
   *
   */
  public Command getCommand(ProcessContext parent,
                            PID processID) {
    return new SuCommand(parent, processID);
  }
}
