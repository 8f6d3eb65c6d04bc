package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.processes.PID;

/**
 * Creates a group, with an optional password.  Only privileged users may
 * create groups.
 */
public class MkGrpCommand extends Command {

    public MkGrpCommand(ProcessContext parent, PID processID) {
        super(parent, processID);
    }

    public void run() {
        String[] args = getProcessEntry().getArguments();
        if ((args.length < 2) || (args.length > 3)) {
            PackageInfo.throwBadArgumentCount(args.length);
        }
        getHost().getGroups().create(this, args[1], (args.length == 3) ? args[2] : null);
        kill();
    }
}
