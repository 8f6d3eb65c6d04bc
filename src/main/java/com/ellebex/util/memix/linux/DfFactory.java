/*
 * Describes the df command to the command registry. FILE_ID places it as "df" under the host's
 * DIR_USR_BIN directory. ARGS is the switch table that DfCommand hands to StringUtil.parse.
 * getCommand builds a new DfCommand for each process it is asked to start.
 */
package com.ellebex.util.memix.linux;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.commands.Command;
import com.ellebex.util.memix.commands.CommandFactory;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

import java.util.Hashtable;

public class DfFactory implements CommandFactory {
  //##################################################
  //# CONSTANTS
  //##################################################

  // commands
  private static final String  NAME = "df";

  // switches
  final static String SWITCH_KBYTES = "-k";

  // argument specification; the switch takes no values
  final static  Hashtable ARGS = new Hashtable();
  static {
    // Every switch DfCommand should recognise must be listed here, or parsing will not pick it up.
    ARGS.put(SWITCH_KBYTES, new Integer(0));
  }

  // file data
  public final static FID FILE_ID = LinuxHost.DIR_USR_BIN.append(NAME);

  // help information
  public final static String HELP = "df [-k]";



  //##################################################
  //# CONSTRUCTORS
  //##################################################

  public DfFactory() {}

  public String getHelp() {
    return HELP;
  }

  public Command getCommand(ProcessContext parent, PID processID) {
    // Each call returns a separate command bound to the given parent context and process ID.
    return new DfCommand(parent, processID);
  }
}
