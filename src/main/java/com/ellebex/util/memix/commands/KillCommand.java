/*
 * Takes exactly one process ID, flushes that process's output streams, removes it from the host's
 * process table and then ends itself.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;
import com.ellebex.util.memix.processes.Processes;

public class KillCommand extends Command {

    public KillCommand(ProcessContext parent, PID processID) {

        super(parent, processID);
    }

    public void run() {
        Processes p = getHost().getProcesses();
        String[] args = getProcessEntry().getArguments();

        if ( args.length != 2 ) {
            PackageInfo.throwBadArgumentCount(args.length);
        }
        PID pid = new PID(args[1]);
        // The entry is fetched before removal, because its streams are still needed for the flush.
        ProcessTableEntry e = p.getEntry(pid);
        // Flushing first means output the process has written is not lost when it is removed.
        e.getStdout().flush();
        e.getStderr().flush();
        p.remove(this, pid);
        kill();
    }
}
