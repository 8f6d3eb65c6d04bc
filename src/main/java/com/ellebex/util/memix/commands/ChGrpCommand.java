/*
 * Implements chgrp: run looks up the group once, then passes it with each path argument to chgrp.
 * chgrp sets the group on the node and, when -R is given and the node is a directory, repeats this
 * for every child. Links get special handling, and every filesystem and node call receives this
 * command as its context.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.DirectoryNode;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.FileSystem;
import com.ellebex.util.memix.filesystem.LinkNode;
import com.ellebex.util.memix.filesystem.Node;
import com.ellebex.util.memix.filesystem.NodePointer;
import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.groups.Groups;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;
import com.ellebex.util.string.StringUtil;

import java.util.Hashtable;

/**
 * ChGrpCommand sets the group owner of a file.
 *
 */
public class ChGrpCommand
  extends Command
{

	/**
	 * Create a new command.
	 */
	public ChGrpCommand(ProcessContext parent, PID processID) {
		super(parent, processID);
	}

	/**
	 * Change the group of a node and its children if the node is a directory
	 * and the recursive flag is set to true.
	 */
	private void chgrp(Node node, boolean recursive, GID groupID)
	{
		FileSystem f = getHost().getFileSystem();

		// A link is looked up again by its full ID with the flag true, unlike the false used in
		// run, and recursion is switched off so -R does not descend past a link.
		if (node instanceof LinkNode) {
			recursive = false;
			node = f.getNode(this, new NodePointer(null, node.getFullFileID()), true);
		}

		node.setGroupID(this, groupID);

		if (recursive && node instanceof DirectoryNode) {
			DirectoryNode dn = (DirectoryNode) node;
			FID[] children = dn.getChildren(this);
			for (int i=0; i<children.length; i++) {
				// Skipping the self and parent entries keeps the recursion from revisiting this
				// directory or climbing above it.
				if (!children[i].equals(FID.ID_THIS) && !children[i].equals(FID.ID_PARENT)) {
					chgrp(dn.getChild(this, children[i]), recursive, groupID);
				}
			}
		}
	}

	/**
	 * Run method for the chgrp command.
	 */
	public void run()
	{
		Host h = getHost();
		FileSystem f = h.getFileSystem();
		Groups g = h.getGroups();
		ProcessTableEntry pe = getProcessEntry();

		Hashtable args = StringUtil.parse(pe.getArguments(), 1, ChGrpFactory.ARGS);
		String[] tailArgs = (String[])args.get("untagged");
		// After the switches are removed, at least a group name and one path must remain.
		if (tailArgs.length < 2) {
			PackageInfo.throwBadArgumentCount(tailArgs.length);
		}

		// The name is looked up once before the loop, so every path receives the same GID.
		GID groupID = g.find(tailArgs[0]);
		boolean recursive = (args.get(ChGrpFactory.SWITCH_RECURSIVE) != null);

		for (int i=1; i<tailArgs.length; i++) {
			// The false flag is the opposite of the one used for links inside chgrp.
			chgrp(f.getNode(this, new FID(tailArgs[i]), false), recursive, groupID);
		}
		
		kill();		
	}
}
