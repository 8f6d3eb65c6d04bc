/*
 * Ends the calling session: it flushes the parent process's output, removes that process from the
 * host's process table and then ends itself; any argument beyond the command name is rejected.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.processes.PID;

public class LogoutCommand extends Command {

    public LogoutCommand(ProcessContext parent, PID processID) {

        super(parent, processID);
    }

    public void run() {
        // exec passes the caller's parent as this command's parent, so the process removed is the
        // one that launched logout, not logout itself.
        ProcessContext p = getParent();
        String[] args = getProcessEntry().getArguments();
        if ( args.length != 1 ) {
            PackageInfo.throwBadArgumentCount(args.length);
        }
        p.getProcessEntry().getStdout().flush();
        p.getProcessEntry().getStderr().flush();
        // Output is flushed before removal so nothing the session wrote is lost.
        getHost().getProcesses().remove(this, p.getProcessID());
        kill();
    }
}
