/*
 * A regular file node that adds nothing to Node; path resolution treats it as a leaf.
 */
package com.ellebex.util.memix.filesystem;

import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.users.UID;

public class FileNode
		extends Node
{
	public FileNode ( FID fileID, UID userID, GID groupID, Mask mask,
			long size, long modified )

	{
		super(fileID, userID, groupID, mask, size, modified);
	}
}
