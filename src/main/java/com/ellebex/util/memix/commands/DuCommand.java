/*
 * Walks each named node's tree and converts every node's size to blocks on its own drive. It sums
 * the blocks bottom-up and prints a total with its path for each directory. Plain files add to the
 * sum but get no line of their own.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.PrintUtil;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.DirectoryNode;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.FileSystem;
import com.ellebex.util.memix.filesystem.Node;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;

import java.io.PrintWriter;

/**
 * Counts the blocks used by each physical node. Multiple hard
 * links to the same file are counted multiple times.
 */

public class DuCommand extends Command {

    public DuCommand(ProcessContext parent, PID processID) {

        super(parent, processID);
    }

    /**
     * Returns the blocks used by node plus, for a directory, all of its descendants; ID is the
     * path shown in printed lines.
     */
    private long du(Node node, FID ID) {
        PrintWriter out = getProcessEntry().getStdout();
        long size;

        // The node's mount drive converts its size to blocks, so nodes on different mounts can
        // round differently.
        size = node.getMount().getDrive().getBlocks(node.getSize());
        if ( ! ( node instanceof DirectoryNode ) ) {
            return size;
        }
        DirectoryNode dn = (DirectoryNode) node;
        FID[] children = dn.getChildren(this);
        for ( int i = 0; i < children.length; i++ ) {
            if ( children[i].equals(FID.ID_THIS) ||
                 children[i].equals(FID.ID_PARENT) ) {
                continue;
            }
            // Each child's path is built by appending its name to ID; the . and .. entries were
            // skipped above so that the directory and its parent are not counted again.
            size += du(dn.getChild(this, children[i]), ID.append(children[i]));
        }
        // A directory is printed after its children, so nested directories appear before the
        // directory that holds them.
        PrintUtil.print(out, Long.toString(size), 0, 7, false);
        out.println(ID);
        return size;
    }
    
    public void run() {

        ProcessTableEntry pe = getProcessEntry();
        FileSystem f = getHost().getFileSystem();

        String[] args = pe.getArguments();
        // With no path given, the current directory is measured; args[0] is left unset because the
        // loop starts at index 1.
        if ( args.length == 1 ) {
            args = new String[2];
            args[1] = FID.ID_THIS.toString();
        }
        for ( int i = 1; i < args.length; i++ ) {
            FID ID = new FID(args[i]);
            du(f.getNode(this, ID, false), ID);
        }
        kill();
    }
}
