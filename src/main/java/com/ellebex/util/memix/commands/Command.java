package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.processes.PID;

/**
 * Command is the base class for a command that runs in the Host environment.
 */
public class Command
  extends ProcessContext
{
	
	/**
	 * Command is the base class for a command that runs in the Host environment.
	 * 
	 * @param parent parent context for this command.  This allows commands to be daisy-chained
	 *               e.g. one command tells the OS to run another.
	 * @param processID  The process ID represented in the host system for this command.
	 */
	public Command(ProcessContext parent, PID processID) {
		super(parent, processID);
	}

	/**
	 * Top-level run method for a command.  This should be overriden to allow
	 * the command to do stuff.
	 *
	 * @throws Exception
	 */
	public void run()
  	throws Exception
	{
		// The default run does nothing except end the process.
		kill();
	}

	/**
	 * Top-level kill method.  This will flush the writers then remove the process from
	 * the process table.
	 */
	public void kill() {
		// Both streams are flushed before the entry is removed, so buffered output is written
		// while the process still exists.
		getProcessEntry().getStdout().flush();
		getProcessEntry().getStderr().flush();
		// After removal this process ID is no longer in the host's process table.
		getHost().getProcesses().remove(this, getProcessID());
	}
}
