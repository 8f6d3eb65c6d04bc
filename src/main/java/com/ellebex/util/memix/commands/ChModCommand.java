/*
 * Implements chmod: run takes the mode string and applies it to each path through chmod. chmod
 * builds a new mask from the node's current mask and, when -R is given, repeats this down through
 * a directory's children. Links are handled the same way as in the other ownership commands.
 */
package com.ellebex.util.memix.commands;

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

import java.util.Hashtable;

/**
 * ChModCommand sets the access permissions (mask) of a file.
 *
 */
public class ChModCommand
  extends Command
{

  /**
   * Create a new ChModCommand
   */
  public ChModCommand(ProcessContext parent, PID processID) {
    super(parent, processID);
  }
  
  /**
   * Changes the mask on a node.
   */
	private void chmod(Node node, boolean recursive, String mode)
	{
		FileSystem f = getHost().getFileSystem();

		// A link is looked up again by full ID with the flag true instead of run's false, and
		// recursion is turned off so -R never descends through a link.
		if (node instanceof LinkNode) {
			recursive = false;
			node = f.getNode(this, new NodePointer(null, node.getFullFileID()), true);
		}

		// The mode is applied to the existing mask, so the result depends on each node's current
		// permissions, and every child is computed from its own mask.
		node.setMask(this, node.getMask().chmod(this, mode));

		if (recursive && node instanceof DirectoryNode) {
			DirectoryNode dn = (DirectoryNode)node;
			FID[] children=dn.getChildren(this);
			for (int i=0; i<children.length; i++) {
				// Self and parent entries are skipped so the recursion does not loop on this
				// directory or climb above it.
				if (!children[i].equals(FID.ID_THIS) && !children[i].equals(FID.ID_PARENT)) {
					chmod(dn.getChild(this, children[i]), recursive, mode);
				}
			}
		}
	}

  /**
   * Runs the chmod command.
   */  
  public void run()
  {
    FileSystem f = getHost().getFileSystem();
    ProcessTableEntry pe = getProcessEntry();

    Hashtable args = StringUtil.parse(pe.getArguments(), 1, ChModFactory.ARGS);
    String[] tailArgs = (String[])args.get("untagged");
    if (tailArgs.length < 2) {
      PackageInfo.throwBadArgumentCount(tailArgs.length);
    }

    // The mode is passed on unparsed; the mask's chmod interprets it.
    String mode = tailArgs[0];
		boolean recursive = (args.get(ChModFactory.SWITCH_RECURSIVE)!=null);

    for (int i=1; i<tailArgs.length; i++) {
      chmod(f.getNode(this, new FID(tailArgs[i]), false), recursive, mode);
    }
    
    kill();
  }
}
