/*
 * Removes files and, with -R, whole directory trees. run checks each path and passes it to rm. rm
 * resolves the node and refuses mount points. It then removes children depth-first when recursive,
 * and finally drops the entry from its parent directory.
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
import com.ellebex.util.string.StringUtil;

import java.util.Hashtable;

/**
 * Implementation of the RM command.
 *
 */

public class RmCommand extends Command {



  public RmCommand(ProcessContext parent,
                     PID processID) {
    super(parent, processID);
  }

  /**
   * The mount check applies at every level of the recursion. A directory's children are handled
   * before its own entry is removed at the end.
   */
  private void rm(NodePointer pointer,
                     boolean recursive) {
    FileSystem fileSystem = getHost().getFileSystem();
    DirectoryNode parent = pointer.getParent();



    Node node = fileSystem.getNode(this, pointer, false);

    if (node instanceof MountNode) {
      PackageInfo.throwIsMount(pointer.getID());
    }

      if (recursive && node instanceof DirectoryNode) {
        DirectoryNode dn = (DirectoryNode)node;
        FID[] children = dn.getChildren(this);
        for (int i=0; i<children.length; i++) {
          // Skipping the self and parent entries keeps the recursion from revisiting the same
          // directory forever or climbing into its parent.
          if ((!children[i].equals(FID.ID_THIS)) &&
              (!children[i].equals(FID.ID_PARENT))) {
            rm(new NodePointer(dn, children[i]), recursive);
          }
        }
      }


    parent.removeChild(this, pointer.getID());
  }

  public void run() {
    FileSystem fileSystem = getHost().getFileSystem();
    ProcessTableEntry pe = getProcessEntry();


    Hashtable args = StringUtil.parse(pe.getArguments(), 1, RmFactory.ARGS);
    String[] tailArgs = (String[])args.get("untagged");
    // At least one path is needed after the switches.
    if (tailArgs.length < 1) {
      PackageInfo.throwBadArgumentCount(tailArgs.length);
    }
    boolean recursive = args.get(RmFactory.SWITCH_RECURSIVE) != null;

    for (int i=0; i<tailArgs.length; i++) {
      FID ID = new FID(tailArgs[i]);
      NodePointer pointer = fileSystem.split(this, ID);
      Node node = fileSystem.getNode(this, pointer, false);
      // Without -R, a directory path is rejected before anything is removed. With -R, a plain file
      // goes through rm like any other node.
      if (!recursive && node instanceof DirectoryNode) {
        PackageInfo.throwIsDirectory(ID);
      }
      rm(pointer, recursive);
    }



    kill();
  }
}
