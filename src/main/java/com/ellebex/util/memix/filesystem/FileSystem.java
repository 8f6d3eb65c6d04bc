/*
 * Holds an in-memory directory tree under a MountNode root and resolves, creates and globs paths
 * in it. Every lookup goes through the private getNode, which walks components from the root or a
 * given directory and follows links. split turns a path into a parent directory plus a final name,
 * which mkdir, creat, ln and mount pass to DirectoryNode.addChild; addChild does the permission
 * checks, applies the umask and allocates drive space. Acting as an ExternalFileSystem, the tree
 * can be mounted into another one through copied nodes.
 */
package com.ellebex.util.memix.filesystem;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.users.UID;
import com.ellebex.util.regex.REUtil;
import com.ellebex.util.regex.RegEx;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

public class FileSystem
		implements ExternalFileSystem
{
	private MountNode               mRoot;


	public FileSystem ( Mask mask, UID userID, GID groupID, Drive drive )

	{
		mRoot = new MountNode(FID.ID_ROOT, userID, groupID, mask, null, drive);
	}


	public FileSystem ( ExternalFileSystem external )

	{
		mRoot = external.getRootNode();
	}


	private Node getNode ( ProcessContext context, NodePointer pointer,
			boolean follow, Stack expanded )

	{
		DirectoryNode   parent;

		// relative IDs begin with the specified parent

		if (pointer.getID().isRelative()) {
			parent = pointer.getParent();
		}

		// absolute IDs begin at the root directory

		else {
			parent = getRoot();
		}

		// each ID component must be cycled through

		FID[]           IDs = pointer.getID().split();

		// A path with no components, such as "/", skips the loop and returns the starting
		// directory.
		for (int x = 0; x < IDs.length; x++) {

			// checked for overrun of the root directory

			if (parent == null) {
				// Reached after a ".." left no parent, so no further component can be looked up.
				PackageInfo.throwOverRoot(pointer.getID());
			}
			if (IDs[x].isThisDir()) {
				continue;
			}
			if (IDs[x].isParentDir()) {
				parent = parent.getParent();
				continue;
			}

			// get the next child in the ID path

			Node            node = null;

			node = parent.getChild(context, IDs[x]);

			// resolve links/dirs/files

			boolean         last = (x == (IDs.length - 1));

			if (node instanceof LinkNode) {

				// if this is the last ID component and the
				// link should not be followed, return it

				if (last && !follow) {
					// With follow false, only the final component stays unresolved; links in inner
					// components are always followed.
					return node;
				}

				// detect circular links

				if (expanded.contains(node)) {
					// The stack holds only the links on the current chain, so a cycle such as a to
					// b to a is rejected.
					PackageInfo.throwCircularLink(IDs[x]);
				}

				// expand the link and continue

				expanded.push(node);
				// The link source is resolved from the directory holding the link, and the result
				// is then checked as a file or directory below.
				node = getNode(context, new NodePointer(parent,
						((LinkNode)node).getSource()), true, expanded);
				expanded.pop();
			}
			if (node instanceof FileNode) {

				// if this is the last ID component, return it

				if (last) {
					return node;
				}

				// a file cannot be an inner path component

				PackageInfo.throwIsNotDirectory(IDs[x]);
			}

			// set the new parent

			if (node instanceof DirectoryNode) {
				parent = (DirectoryNode)node;
			}
		}

		// checked for overrun of the root directory

		if (parent == null) {
			PackageInfo.throwOverRoot(pointer.getID());
		}

		// return final node

		return parent;
	}


	public void init ( Host host )

	{
	}


	public MountNode getRootNode ()

	{
		// The copy starts unloaded with no children, and this FileSystem is recorded on it as its
		// external source.
		MountNode       root = (MountNode)getRoot().copy();

		root.setExternalFileSystem(this);
		return root;
	}


	public Node[] getNodes ( FID ID )

	{
		// With a null context there is no working directory, so ID must be absolute here.
		DirectoryNode   node = getDirectoryNode(null, ID);
		FID[]           childrenIDs = node.getChildren(null);
		Vector          children = new Vector();

		for (int x = 0; x < childrenIDs.length; x++) {
			// getChildren always lists "." and also adds ".." below a directory that has a parent;
			// neither is a real child, so both are skipped.
			if (childrenIDs[x].equals(FID.ID_THIS) ||
					childrenIDs[x].equals(FID.ID_PARENT)) {
				continue;
			}
			children.addElement(node.getChild(null, childrenIDs[x]).copy());
		}
		return (Node[])CollectionUtil.mapClass(children, Node[].class);
	}


	public MountNode getRoot ()

	{
		return mRoot;
	}


	public Node getNode ( ProcessContext context, NodePointer pointer,
			boolean follow )

	{
		return getNode(context, pointer, follow, new Stack());
	}


	public Node getNode ( ProcessContext context, FID ID, boolean follow )

	{
		if (ID.isRelative()) {
			// Relative paths are prefixed with the working directory, so context must not be null
			// for them; resolution then starts at the root.
			ID = context.getProcessEntry().getWorkingDirectory().append(ID);
		}
		return getNode(context, new NodePointer(null, ID), follow);
	}


	public MountNode getMountNode ( ProcessContext context, FID ID )

	{
		Node    node = getNode(context, ID, true);

		if (node instanceof MountNode) {
			return (MountNode)node;
		}
		PackageInfo.throwUnknownFileMount(ID);
		return null;
	}


	public DirectoryNode getDirectoryNode ( ProcessContext context, FID ID )

	{
		Node    node = getNode(context, ID, true);

		if (node instanceof DirectoryNode) {
			return (DirectoryNode)node;
		}
		PackageInfo.throwUnknownFileDir(ID);
		return null;
	}


	public FileNode getFileNode ( ProcessContext context, FID ID )

	{
		Node    node = getNode(context, ID, true);

		if (node instanceof FileNode) {
			return (FileNode)node;
		}
		PackageInfo.throwUnknownFileReg(ID);
		return null;
	}


	public LinkNode getLinkNode ( ProcessContext context, FID ID )

	{
		Node    node = getNode(context, ID, false);

		if (node instanceof LinkNode) {
			return (LinkNode)node;
		}
		PackageInfo.throwUnknownFileLink(ID);
		return null;
	}


	public NodePointer split ( ProcessContext context, FID ID )

	{
		FID[]           IDs = ID.split();

		// "/" and "" have no components; they map to a root pointer with no parent, which exists()
		// reports as present.
		if (IDs.length == 0) {
			return new NodePointer(null, FID.ID_ROOT);
		}

		// base ID for lookup is either the root or the current directory

		if (ID.isRelative()) {
			// "/a/b/c" resolves "/a/b" and names "c", while "a/b" resolves "./a" from the working
			// directory and names "b".
			ID = FID.ID_THIS;
		}
		else {
			ID = FID.ID_ROOT;
		}

		// lookup final parent

		for (int x = 0; x < (IDs.length - 1); x++) {
			ID = ID.append(IDs[x]);
		}
		return new NodePointer(getDirectoryNode(context, ID),
				IDs[IDs.length - 1]);
	}


	public boolean exists ( ProcessContext context, NodePointer pointer )

	{
		return (pointer.getParent() == null ? true : pointer.getParent().
				hasChild(context, pointer.getID()));
	}


	public FID[] expandGlob ( ProcessContext context, FID ID )

	{
		FID[]           IDs = ID.split();
		Vector          prevSet = new Vector();
		// prepend decides whether matches are joined to their parent path; a relative glob keeps
		// bare names on its first level.
		boolean         prepend = !ID.isRelative();

		if (prepend) {
			prevSet.addElement(FID.ID_ROOT);
		}
		else {
			prevSet.addElement(FID.ID_THIS);
		}
		Vector          newSet = new Vector();

		for (int x = 0; x < IDs.length; x++) {

			// expand regular expression

			RegEx           re = REUtil.compileWildcard(IDs[x].toString());

			for (Enumeration e = prevSet.elements(); e.hasMoreElements();) {
				FID         parent = (FID)e.nextElement();
				DirectoryNode   node = getDirectoryNode(context, parent);
				FID[]           children = node.getChildren(context);
				boolean         dirOnly = x < (IDs.length - 1);

				for (int y = 0; y < children.length; y++) {
					if (!re.match(children[y].toString())) {
						continue;
					}
					// Hidden names, including "." and "..", match only when the pattern component
					// itself starts with ".", so "*" never yields ".profile".
					if (children[y].isHidden() && !IDs[x].isHidden()) {
						continue;
					}
					if (dirOnly) {
						Node    child = getNode(context, new NodePointer(node,
								children[y]), true);

						if (!(child instanceof DirectoryNode)) {
							continue;
						}
					}
					if (prepend) {
						newSet.addElement(parent.append(children[y]));
					}
					else {
						newSet.addElement(children[y]);
					}
				}
				prepend = true;
			}
			Vector          tmpSet = prevSet;

			prevSet = newSet;
			newSet = tmpSet;
			newSet.setSize(0);
		}
		if (prevSet.size() == 0) {
			PackageInfo.throwNoMatch(ID);
		}
		return (FID[])CollectionUtil.mapClass(prevSet, FID[].class);
	}


	public static MountNode mount ( ProcessContext context,
			NodePointer pointer, ExternalFileSystem external )

	{
		// The external root node is added under the pointer's name; addChild refuses a name that
		// already exists.
		MountNode       node = external.getRootNode();

		pointer.getParent().addChild(context, node, pointer.getID());
		return node;
	}


	public MountNode mount ( ProcessContext context, FID ID,
			ExternalFileSystem external )

	{
		return mount(context, split(context, ID), external);
	}


	public static DirectoryNode mkdir ( ProcessContext context,
			NodePointer pointer )

	{
		DirectoryNode   parent = pointer.getParent();
		// MASK_A_RWX is octal 777, all bits before the umask. Under an SGID parent the new directory
		// also gets the SGID bit.
		Mask            mask = new Mask(Mask.MASK_A_RWX);

		if (parent.getMask().isSetGID()) {
			mask = mask.augment(Mask.MASK_SET_GID);
		}
		DirectoryNode   node = new DirectoryNode(pointer.getID(),
				context.getUserID(), context.getGroupID(), mask);

		parent.addChild(context, node);
		return node;
	}


	public DirectoryNode mkdir ( ProcessContext context, FID ID )

	{
		return mkdir(context, split(context, ID));
	}


	public void mkdirs ( ProcessContext context, FID ID )

	{

		// early out if there are no parent directories to create

		FID[]           IDs = ID.split();

		// Only parents are created: "a/b/c" makes "a" and "a/b" as needed but never "c", so a
		// one-component path needs nothing.
		if (IDs.length < 2) {
			return;
		}
		if (ID.isRelative()) {
			ID = FID.ID_THIS;
		}
		else {
			ID = FID.ID_ROOT;
		}
		DirectoryNode   parent = getDirectoryNode(context, ID);

		for (int x = 0; x < IDs.length - 1; x++) {
			NodePointer     pointer = new NodePointer(parent, IDs[x]);

			if (exists(context, pointer)) {
				// Links are followed, so a link to a directory serves as a parent, while anything
				// else that is not a directory raises an error.
				Node    node = getNode(context, pointer, true);

				if (node instanceof DirectoryNode) {
					parent = (DirectoryNode)node;
				}
				else {

					// something is in the way

					PackageInfo.throwIsNotDirectory(IDs[x]);
				}
			}
			else {
				parent = mkdir(context, pointer);
			}
		}
	}


	public static FileNode creat ( ProcessContext context,
			NodePointer pointer )

	{
		// MASK_A_RW is octal 666, read and write for everyone before the umask. The file starts with
		// size 0.
		FileNode        node = new FileNode(pointer.getID(),
				context.getUserID(), context.getGroupID(),
				new Mask(Mask.MASK_A_RW), 0, -1);

		// addChild refuses an existing name, which is why UnZipCommand removes an old node before
		// creating it again.
		pointer.getParent().addChild(context, node);
		return node;
	}


	public FileNode creat ( ProcessContext context, FID ID )

	{
		return creat(context, split(context, ID));
	}


	public static LinkNode ln ( ProcessContext context, NodePointer pointer,
			FID source )

	{
		// The 777 link mask survives because addChild skips the umask for links; source is stored
		// as given and resolved only at lookup.
		LinkNode        node = new LinkNode(pointer.getID(),
				context.getUserID(), context.getGroupID(),
				new Mask(Mask.MASK_A_RWX), source);

		pointer.getParent().addChild(context, node);
		return node;
	}


	public LinkNode ln ( ProcessContext context, FID ID, FID source )

	{
		return ln(context, split(context, ID), source);
	}
}
