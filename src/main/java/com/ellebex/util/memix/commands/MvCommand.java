/*
 * Moves nodes by asking each source's parent directory to move that child to a destination
 * pointer. run reads arguments directly, skipping args[0], chooses the mode from the last
 * argument, and hands each source to mv, which refuses to move a mount node.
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
 * Implements mv: moves one source to a path, or several sources into an existing directory.
 */
public class MvCommand extends Command {

    public MvCommand(ProcessContext parent, PID processID) {
        super(parent, processID);
    }

    private void mv(NodePointer srcPointer, NodePointer dstPointer) {
        Node node = getHost().getFileSystem().getNode(this, srcPointer, false);
        if (node instanceof MountNode) {
            PackageInfo.throwIsMount(srcPointer.getID());
        }
        srcPointer.getParent().moveChild(this, srcPointer.getID(), dstPointer);
    }

    public void run() {
        ProcessTableEntry pe = getProcessEntry();
        FileSystem f = getHost().getFileSystem();

        String[] args = pe.getArguments();
        if (args.length < 3) {
            PackageInfo.throwBadArgumentCount(args.length);
        }
        // lastSource indexes the final source: for mv a b d the length is 4, so lastSource is 2,
        // the sources are args[1] and args[2], and args[3] is the destination.
        int lastSource = args.length - 2;

        // An existing directory receives the sources under their own names; with one source any
        // other destination is the target path itself.
        FID dstID = new FID(args[lastSource + 1]);
        NodePointer dstPointer = f.split(this, dstID);
        DirectoryNode dstDir = null;
        if (f.exists(this, dstPointer)) {
            Node node = f.getNode(this, dstPointer, true);
            if (node instanceof DirectoryNode) {
                dstDir = (DirectoryNode)node;
            }
        }
        if (dstDir == null) {
            // Several sources need an existing directory destination; with exactly one, the
            // destination pointer itself becomes the new path.
            if (lastSource != 1) {
                com.ellebex.util.memix.filesystem.PackageInfo.throwIsNotDirectory(dstID);
            }
            mv(f.split(this, new FID(args[1])), dstPointer);
        } else {
            // A failure on one source stops the loop, leaving earlier sources already moved.
            for (int i = 1; i <= lastSource; i++) {
                NodePointer srcPointer = f.split(this, new FID(args[i]));
                mv(srcPointer, new NodePointer(dstDir, srcPointer.getID()));
            }
        }
        kill();
    }
}
