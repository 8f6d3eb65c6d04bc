/*
 * Removes each named directory entry from its parent directory. Paths are read straight from the
 * arguments, with no switch parsing, and are handled in argument order.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.DirectoryNode;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.FileSystem;
import com.ellebex.util.memix.filesystem.MountNode;
import com.ellebex.util.memix.filesystem.Node;
import com.ellebex.util.memix.filesystem.NodePointer;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;

/**
 * Implementation of the RMDIR command.
 *
 */

public class RmDirCommand extends Command {



  public RmDirCommand(ProcessContext parent,
                     PID processID) {
    super(parent, processID);
  }

  public void run() {
    ProcessTableEntry pe = getProcessEntry();
    FileSystem fileSystem = getHost().getFileSystem();

    String[] args = pe.getArguments();
    // Needs the command name plus at least one path.
    if (args.length < 2) {
      PackageInfo.throwBadArgumentCount(args.length);
    }
    for (int i=1; i<args.length; i++) {
      FID ID = new FID(args[i]);
      NodePointer pointer = fileSystem.split(this, ID);
      Node node = fileSystem.getNode(this, pointer, false);
      // Mount points are rejected first. Then any node that is not a directory is rejected,
      // through the filesystem package's own PackageInfo.
      if (node instanceof MountNode) {
        PackageInfo.throwIsMount(ID);
      }
      if (!(node instanceof DirectoryNode)) {
        com.ellebex.util.memix.filesystem.PackageInfo.throwIsNotDirectory(ID);
      }

      // split yields the parent directory and the last name, and the removal goes through that
      // parent.
      DirectoryNode parent = pointer.getParent();
      parent.removeChild(this, pointer.getID());
    }
    kill();
  }
}
