/*
 * Prints the process's working directory to its standard output and then ends the process.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;

/**
 * Implementation of the PWD command.
 *
 */

public class PwdCommand extends Command {
  public PwdCommand(ProcessContext parent,
                    PID processID) {
    super(parent, processID);
  }

  public void run() {
    ProcessTableEntry pe = getProcessEntry();
    String[] args = pe.getArguments();
    // Index 0 holds the command name, so any further word is reported as a bad count.
    if (args.length != 1) {
      PackageInfo.throwBadArgumentCount(args.length);
    }
    pe.getStdout().println(pe.getWorkingDirectory());
    kill();
  }
}
