package com.ellebex.util.memix.filesystem;

import com.ellebex.util.memix.Host;

/**
 * Source of nodes for a mounted tree. DirectoryNode calls getNodes once per directory, on first
 * access, to fill its children.
 */
public interface ExternalFileSystem
{
	/**
	 * perform one-time initialization of the external file system

	 * @param host private data for the file system

	 */
	public abstract void init ( Host host );


	/**
	 * get external root node

	 * @return MountNode; root node for mounted file system

	 */
	public abstract MountNode getRootNode ();


	/**
	 * list node children

	 * @param ID FID for node to list
	 * @return Node[]; array of children nodes

	 */
	public abstract Node[] getNodes ( FID ID );
}
