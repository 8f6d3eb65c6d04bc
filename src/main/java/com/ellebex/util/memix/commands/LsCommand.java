/*
 * Implements ls over the host's file system: run parses the switches, resolves each path argument,
 * and prints either that entry or a listing of a directory's children through print. With no path
 * arguments FID.ID_THIS is listed. When more than one path is given, each directory listing is
 * headed by its path and a colon. The process is killed once every path is done.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.PrintUtil;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.DirectoryNode;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.FileSystem;
import com.ellebex.util.memix.filesystem.LinkNode;
import com.ellebex.util.memix.filesystem.Node;
import com.ellebex.util.memix.filesystem.NodePointer;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;
import com.ellebex.util.string.StringUtil;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Lists directories and files, one name a line, sorted by name.  Hidden
 * names are shown only with -a; -l adds type and mask, owner, group, size
 * and link target.
 */
public class LsCommand extends Command {

    public LsCommand(ProcessContext parent, PID processID) {
        super(parent, processID);
    }

    private void print(PrintWriter out, Node node, FID name, boolean longFormat) {
        if (longFormat) {
            // The type letter is d for a directory, l for a link and - for any other node, printed
            // directly before the mask.
            out.print(node instanceof DirectoryNode ? 'd' : (node instanceof LinkNode ? 'l' : '-'));
            out.print(node.getMask());
            out.print(' ');
            // Owner and group names are looked up from the node's user and group IDs and laid out
            // with PrintUtil at widths 8 and 8, then the size at width 10.
            PrintUtil.print(out, getHost().getUsers().getEntry(node.getUserID()).getName(), PrintUtil.ALIGN_LEFT, 8, false);
            out.print(' ');
            PrintUtil.print(out, getHost().getGroups().getEntry(node.getGroupID()).getName(), PrintUtil.ALIGN_LEFT, 8, false);
            out.print(' ');
            PrintUtil.print(out, Long.toString(node.getSize()), PrintUtil.ALIGN_RIGHT, 10, false);
            out.print(' ');
        }
        out.print(name);
        if (longFormat && node instanceof LinkNode) {
            out.print(" -> ");
            out.print(((LinkNode)node).getSource());
        }
        out.println();
    }

    public void run() {
        FileSystem f = getHost().getFileSystem();
        ProcessTableEntry pe = getProcessEntry();
        PrintWriter out = pe.getStdout();

        Hashtable args = StringUtil.parse(pe.getArguments(), 1, LsFactory.ARGS);
        String[] tailArgs = (String[])args.get("untagged");
        boolean all = args.get(LsFactory.SWITCH_ALL) != null;
        boolean longFormat = args.get(LsFactory.SWITCH_LONG) != null;
        if (tailArgs.length == 0) {
            tailArgs = new String[] {FID.ID_THIS.toString()};
        }

        for (int i = 0; i < tailArgs.length; i++) {
            FID ID = new FID(tailArgs[i]);
            NodePointer pointer = f.split(this, ID);
            // The lookup with true decides whether children are listed; a non-directory entry is
            // printed from the lookup with false, and that node is what print tests for LinkNode.
            Node node = f.getNode(this, pointer, true);
            if (!(node instanceof DirectoryNode)) {
                print(out, f.getNode(this, pointer, false), ID, longFormat);
                continue;
            }
            if (tailArgs.length > 1) {
                out.println(ID + ":");
            }
            DirectoryNode dn = (DirectoryNode)node;
            FID[] children = dn.getChildren(this);
            // Arrays.sort uses the natural ordering of FID, so the children must be mutually
            // comparable.
            Arrays.sort(children);
            for (int j = 0; j < children.length; j++) {
                if (!all && children[j].isHidden()) {
                    continue;
                }
                // The ID_THIS and ID_PARENT entries resolve to the directory itself and its parent
                // rather than being looked up as children.
                Node child = children[j].equals(FID.ID_THIS) ? dn
                    : (children[j].equals(FID.ID_PARENT) ? dn.getParent()
                       : dn.getChild(this, children[j]));
                print(out, child, children[j], longFormat);
            }
        }
        kill();
    }
}
