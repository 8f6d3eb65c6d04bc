/*
 * Implements cp over the host file system. run splits the arguments into the -R switch and the
 * untagged paths, where the last path is the destination and every earlier path is a source. With
 * one source, the destination may be a new name, an existing non-directory that is overwritten, or
 * an existing directory that the source goes into. With several sources, the destination must be a
 * directory. cp copies a node by walking directories child by child and giving each file copy the
 * source's size and custom data.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.DirectoryNode;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.FileSystem;
import com.ellebex.util.memix.filesystem.Node;
import com.ellebex.util.memix.filesystem.NodePointer;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;
import com.ellebex.util.string.StringUtil;

import java.util.Hashtable;

public class CpCommand extends Command {
    public CpCommand(ProcessContext parent, PID processID) {

        super(parent, processID);
    }

    /**
     * Copies the source node to the destination; directories are copied
     * only when <code>recursive</code> is set.
     */
    public void cp(Node srcNode, NodePointer dstPointer, boolean recursive) {

        FileSystem f = getHost().getFileSystem();

        // dstNode stays null when nothing exists at the destination; the branches below create it
        // in that case.
        Node dstNode = null;
        if ( f.exists(this, dstPointer) ) { 
            dstNode = f.getNode(this, dstPointer, true);
        }
        // A directory needs -R; without it the copy stops with an is-directory error before
        // anything is written.
        if ( srcNode instanceof DirectoryNode ) {
            if ( ! recursive ) {
                PackageInfo.throwIsDirectory(srcNode.getFullFileID());
            }
            DirectoryNode srcDir = (DirectoryNode) srcNode;
            DirectoryNode dstDir;
            // An existing destination must itself be a directory, and the source's children are
            // merged into it.
            if ( dstNode != null ) {
                if ( ! ( dstNode instanceof DirectoryNode ) ) {
                    com.ellebex.util.memix.filesystem.PackageInfo.throwIsNotDirectory(dstNode.getFullFileID());
                }
                dstDir = (DirectoryNode) dstNode;
                // Refuses to copy a directory into itself or below itself, which would recurse
                // without end.
                dstDir.assertIsNotDescendant(srcDir);
            } else {
                // When the destination is new, the same check is made on its parent before the
                // directory is created.
                dstPointer.getParent().assertIsNotDescendant(srcDir);
                dstDir = FileSystem.mkdir(this, dstPointer);
            }
            FID[] children = srcDir.getChildren(this);
            for ( int i = 0; i < children.length; i++ ) {
                // Skips the . and .. entries, which would otherwise copy the directory itself and
                // climb to its parent.
                if ( children[i].equals(FID.ID_THIS) ||
                     children[i].equals(FID.ID_PARENT) ) {
                    continue;
                }
                NodePointer srcChild = new NodePointer(srcDir, children[i]);
                NodePointer dstChild = new NodePointer(dstDir, children[i]);
                // Each child keeps its name under the destination directory, and recursion handles
                // nested directories.
                cp(f.getNode(this, srcChild, true), dstChild, recursive);
            }
            return;
        }
        // A plain source goes to a new file or over an existing non-directory; a directory at the
        // destination path is an error here.
        if ( dstNode == null ) {
            dstNode = FileSystem.creat(this, dstPointer);
        } else if ( dstNode instanceof DirectoryNode ) {
            PackageInfo.throwIsDirectory(dstNode.getFullFileID());
        }
        // No content is moved; the copy takes the source's size and its custom data, so anything
        // stored through setCustom, such as a command factory, goes with it.
        dstNode.setSize(this, srcNode.getSize());
        dstNode.setCustom(srcNode.getCustom());
    }
    
    public void run() {

        ProcessTableEntry pe = getProcessEntry();
        FileSystem f = getHost().getFileSystem();

        // parse args

        Hashtable args = StringUtil.parse(pe.getArguments(),
                                          1,
                                          CpFactory.ARGS);
        // Untagged arguments are the sources followed by one destination, so at least two are
        // required.
        String[] tailArgs = (String[]) args.get("untagged");
        if ( tailArgs.length < 2 ) {
            PackageInfo.throwBadArgumentCount(tailArgs.length);
        }
        boolean recursive = args.get(CpFactory.SWITCH_RECURSIVE) != null;
        // Index of the last source; for example, cp a b dir gives tailArgs {a, b, dir}, lastSource
        // 1 and destination dir.
        int lastSource = tailArgs.length - 2;
        
        // copy files

        FID fullDstID = new FID(tailArgs[lastSource + 1]);
        DirectoryNode dstNode = null;
        // With a single source, the destination's kind decides the outcome: a missing path or an
        // existing file is copied to directly, and an existing directory gets the source inside
        // it.
        if ( lastSource == 0 ) {
            NodePointer srcPointer = f.split(this, new FID(tailArgs[0]));
            Node srcNode = f.getNode(this, srcPointer, true);
            NodePointer dstPointer = f.split(this, fullDstID);
            if ( ! f.exists(this, dstPointer) ) {
                cp(srcNode, dstPointer, recursive);
            } else {
                Node node = f.getNode(this, dstPointer, true);
                if ( node instanceof DirectoryNode ) {
                    // An existing directory is left for the loop below, which copies the source
                    // into it under the source's own name.
                    dstNode = (DirectoryNode) node;
                } else {
                    cp(srcNode, dstPointer, recursive);
                }
            }
        } else {
            // With several sources the destination has to be an existing directory.
            dstNode = f.getDirectoryNode(this, fullDstID);
        }
        if ( dstNode != null ) {
            // Each source keeps its last path component as its name inside the destination
            // directory.
            for ( int i = 0; i <= lastSource; i++ ) {
                NodePointer srcPointer = f.split(this, new FID(tailArgs[i]));
                Node srcNode = f.getNode(this, srcPointer, true);
                cp(srcNode,
                   new NodePointer(dstNode, srcPointer.getID()),
                   recursive);
            }
        }
        // kill() ends this command's process once copying finishes; if an exception is thrown,
        // exec kills it instead.
        kill();
    }
}
