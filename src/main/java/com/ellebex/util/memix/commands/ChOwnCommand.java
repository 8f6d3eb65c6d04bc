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
import com.ellebex.util.memix.users.UID;
import com.ellebex.util.memix.users.Users;
import com.ellebex.util.string.StringUtil;

import java.util.Hashtable;

/**
 * ChOwnCommand sets the ownership of a file.
 *
 */
public class ChOwnCommand
  extends Command
{

	/**
	 * Create a new command.
	 */
	public ChOwnCommand(ProcessContext parent, PID processID) {
		super(parent, processID);
	}

	/**
	 * Change the ownership of a node and its children if the node is a directory
	 * and the recursive flag is set to true.
	 * 
	 * @param userID may be null
	 * @param groupID may be null
	 */
	private void chown(Node node, boolean recursive, UID userID, GID groupID)
	{
		FileSystem f = getHost().getFileSystem();

		if (node instanceof LinkNode) {
			recursive = false;
			// For a link, recursion is turned off and ownership goes to the node getNode returns
			// for the link's full path with the flag set to true.
			node = f.getNode(this, new NodePointer(null, node.getFullFileID()), true);
		}

		// A null ID leaves that part of the ownership unchanged.
		if (userID != null) {
			node.setUserID(this, userID);
		}
		if (groupID != null) {
			node.setGroupID(this, groupID);
		}

		if (recursive && node instanceof DirectoryNode) {
			DirectoryNode dn = (DirectoryNode) node;
			FID[] children = dn.getChildren(this);
			for (int i=0; i<children.length; i++) {
				// Skips the this and parent entries so recursion never revisits the same directory
				// or climbs upward.
				if (!children[i].equals(FID.ID_THIS) && !children[i].equals(FID.ID_PARENT)) {
					chown(dn.getChild(this, children[i]), recursive, userID, groupID);
				}
			}
		}
	}

	/**
	 * Run method for the chown command.
	 */
	public void run()
	{
		Host h = getHost();
		FileSystem f = h.getFileSystem();
		Users  u = h.getUsers();
		Groups g = h.getGroups();
		ProcessTableEntry pe = getProcessEntry();

		// Parsing starts after the command name; untagged holds the owner spec followed by the
		// paths.
		Hashtable args = StringUtil.parse(pe.getArguments(), 1, ChOwnFactory.ARGS);
		String[] tailArgs = (String[])args.get("untagged");
		if (tailArgs.length < 2) {
			PackageInfo.throwBadArgumentCount(tailArgs.length);
		}

		String ug = tailArgs[0];
		// The owner spec may be u1, u1:g1 or :g1; only the first colon splits user from group.
		int index = ug.indexOf(':');
		UID userID = null;
		GID groupID = null;
		if (index == -1) {
			userID = u.find(ug);
		}
		else {
			// An empty user part before the ':' leaves the owner unchanged.
			if (index != 0) {
				userID = u.find(ug.substring(0, index));
			}
			// Everything after the colon is taken as the group name, so u1: passes an empty name
			// to find.
			groupID = g.find(ug.substring(index+1));
		}

		// Names are resolved once before any node changes, so a bad name stops the command before
		// any path is touched.
		boolean recursive = (args.get(ChOwnFactory.SWITCH_RECURSIVE) != null);

		for (int i=1; i<tailArgs.length; i++) {
			// Looked up with false, so a link argument can reach chown as a LinkNode and be
			// handled there.
			chown(f.getNode(this, new FID(tailArgs[i]), false), recursive, userID, groupID);
		}
		
		kill();		
	}
}
