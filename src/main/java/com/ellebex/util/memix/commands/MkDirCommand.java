/*
 * Creates each directory named on the command line, in order; nothing is caught, so an exception
 * on one path stops the loop and leaves earlier paths created. Without -p each path goes straight
 * to FileSystem.mkdir; with -p mkdirs is first called on the full path.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.DirectoryNode;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.FileSystem;
import com.ellebex.util.memix.filesystem.NodePointer;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;
import com.ellebex.util.string.StringUtil;

import java.util.Hashtable;

/**
 * Implementation of the MKDIR command.
 */
public class MkDirCommand extends Command {

    public MkDirCommand(ProcessContext parent, PID processID) {
        super(parent, processID);
    }

    public void run() {
        FileSystem fileSystem = getHost().getFileSystem();
        ProcessTableEntry pe = getProcessEntry();

        Hashtable args = StringUtil.parse(pe.getArguments(), 1, MkDirFactory.ARGS);
        String[] tailArgs = (String[])args.get("untagged");
        // At least one path is required; an empty list passes count 0 to throwBadArgumentCount.
        if (tailArgs.length < 1) {
            PackageInfo.throwBadArgumentCount(tailArgs.length);
        }
        boolean parents = args.get(MkDirFactory.SWITCH_PARENTS) != null;

        for (int i = 0; i < tailArgs.length; i++) {
            FID ID = new FID(tailArgs[i]);
            if (parents) {
                fileSystem.mkdirs(this, ID);
            }
            // The pointer is taken after mkdirs, so with -p the exists check sees whatever mkdirs
            // just made.
            NodePointer pointer = fileSystem.split(this, ID);
            // With -p an existing directory is accepted; anything else in the way fails.
            if (parents && fileSystem.exists(this, pointer)) {
                if (!(fileSystem.getNode(this, pointer, true) instanceof DirectoryNode)) {
                    com.ellebex.util.memix.filesystem.PackageInfo.throwFileExists(ID);
                }
                continue;
            }
            FileSystem.mkdir(this, pointer);
        }
        kill();
    }
}
