/*
 * Describes the lsg command to the command registry. FILE_ID places it as "lsg" under
 * PosixHost.DIR_USR_BIN. The help text is only the name because the command takes no arguments.
 * getCommand builds a new LsGCommand for each process.
 */
package com.ellebex.util.memix.posix;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.commands.Command;
import com.ellebex.util.memix.commands.CommandFactory;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

public class LsGFactory implements CommandFactory {
  //##################################################
  //# CONSTANTS
  //##################################################

  // commands
  private static final String  NAME = "lsg";

  // file data
  public final static FID FILE_ID = PosixHost.DIR_USR_BIN.append(NAME);

  // help information
  public final static String HELP = "lsg";



  //##################################################
  //# CONSTRUCTORS
  //##################################################

  public LsGFactory() {}

  public String getHelp() {
    return HELP;
  }

  public Command getCommand(ProcessContext parent, PID processID) {
    // Each call returns a separate command bound to the given parent context and process ID.
    return new LsGCommand(parent, processID);
  }
}
