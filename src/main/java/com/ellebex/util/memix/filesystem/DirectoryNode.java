package com.ellebex.util.memix.filesystem;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.users.UID;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Directory whose children are keyed by their single-component FID. Children on an external file
 * system are fetched lazily, on first access.
 */
public class DirectoryNode
		extends Node
{
	public static final long        SIZE = 4096;

	private boolean                 mLoaded = false;
	private Hashtable               mChildren = new Hashtable();


	public DirectoryNode ( FID fileID, UID userID, GID groupID, Mask mask,
			long size, long modified )

	{
		super(fileID, userID, groupID, mask, size, modified);
	}


	public DirectoryNode ( FID fileID, UID userID, GID groupID, Mask mask )

	{
		this(fileID, userID, groupID, mask, SIZE, -1);
	}


	private synchronized void load ()

	{
		if (mLoaded) {
			return;
		}
		// Set before the fetch, so a later call never fetches again, even if the fetch throws.
		mLoaded = true;

		// only special nodes refer to external file systems

		ExternalFileSystem      external = getMount().getExternalFileSystem();

		if (external == null) {
			return;
		}
		Node[]          nodes = external.getNodes(getFullFileID());

		for (int x = 0; x < nodes.length; x++) {
			nodes[x].setParent(this);
			mChildren.put(nodes[x].getFileID(), nodes[x]);
		}
	}


	private void assertCanExecuteAll ( ProcessContext context )

	{
		assertCanExecute(context);
		assertCanExecutePath(context);
	}


	/**
	 * link true is a real removal, so a directory must be empty. false is the first half of a
	 * move, and the node keeps its children. Drive space is released either way; addChild
	 * allocates it again at the destination.
	 */
	private synchronized void removeChild ( ProcessContext context, FID ID,
			boolean link )

	{
		load();

		// A null context skips the per-lookup checks here; the permission checks below apply
		// instead.
		Node    child = getChild(null, ID);

		assertCanWrite(context);
		assertCanExecuteAll(context);

		// if sticky bit is set, require ownership of file
		// or write permission on file
		// or ownership of directory

		if (context != null && getMask().isSticky() && !context.isPrivileged() &&
				!context.isUser(getUserID()) && !context.isUser(child.getUserID())) {
			if (!child.canWrite(context)) {
				PackageInfo.throwNoPermission(getFileID());
			}
		}

		// a removed directory must be empty; a moved one need not be

		if (link && child instanceof DirectoryNode) {
			if (((DirectoryNode)child).hasChildren(null)) {
				PackageInfo.throwDirectoryNotEmpty(child.getFileID());
			}
		}
		getMount().getDrive().release(child.getSize());
		setModified(null, -1);
		mChildren.remove(ID);
	}


	public boolean canExecute ( ProcessContext context )

	{
		if (context == null || context.isPrivileged()) {
			return true;
		}

		// if user is the owner, check user permissions

		if (context.isUser(getUserID())) {
			return getMask().isUserExecutable();
		}

		// if user is in the owning group, check group permissions

		if (context.isInGroup(getGroupID())) {
			return getMask().isGroupExecutable();
		}

		// otherwise, check others permissions

		return getMask().isOthersExecutable();
	}


	public Node copy ()

	{
		DirectoryNode   node = (DirectoryNode)super.copy();

		// The copy starts unloaded and with no children, so it fetches its own children on first
		// access.
		node.mLoaded = false;
		node.mChildren = new Hashtable();
		return node;
	}


	/**
	 * A node with no parent is new and gets SGID group inheritance and the umask. A moved node
	 * still has its old parent set and keeps its group and mask.
	 */
	public synchronized void addChild ( ProcessContext context, Node node )

	{
		load();
		assertCanExecuteAll(context);
		assertCanWrite(context);
		if (hasChild(null, node.getFileID())) {
			PackageInfo.throwFileExists(node.getFileID());
		}

		// if node has no parent, this is a mkdir, creat, or ln operation

		if (node.getParent() == null && context != null) {

			// fix ownership if SGID bit is set

			if (getMask().isSetGID() && context.isInGroup(getGroupID())) {
				node.setGroupID(null, getGroupID());
			}

			// clear SGID bit if not in group

			if (!context.isInGroup(node.getGroupID()) &&
					!context.isGroup(node.getGroupID())) {
				node.setMask(null, node.getMask().clear(Mask.MASK_SET_GID));
			}

			// calculate mask permitted by umask
			// do not clear link mask

			if (!(node instanceof LinkNode)) {
				// Umask bits are cleared from the new node's mask; links keep their full mask.
				node.setMask(null, node.getMask().clear(
						context.getProcessEntry().getMask().getMask()));
			}
		}

		// add node

		getMount().getDrive().alloc(node.getSize());
		setModified(null, -1);
		mChildren.put(node.getFileID(), node);
		node.setParent(this);
		// A directory added here is treated as loaded, so it is never filled from an external file
		// system.
		if (node instanceof DirectoryNode) {
			((DirectoryNode)node).mLoaded = true;
		}
	}


	public synchronized void addChild ( ProcessContext context, Node node,
			FID ID )

	{
		node.setFileID(ID);
		addChild(context, node);
	}


	public boolean hasChild ( ProcessContext context, FID ID )

	{
		load();
		assertCanExecuteAll(context);
		return (mChildren.get(ID) != null);
	}


	public boolean hasChildren ( ProcessContext context )

	{
		load();
		assertCanExecuteAll(context);
		return (mChildren.size() > 0);
	}


	public Node getChild ( ProcessContext context, FID ID )

	{
		load();
		assertCanExecuteAll(context);
		// "." and ".." are answered without a lookup. ".." at the root throws instead of returning
		// null.
		if (ID.equals(FID.ID_THIS)) {
			return this;
		}
		if (ID.equals(FID.ID_PARENT)) {
			if (getParent() != null) {
				return getParent();
			}
			PackageInfo.throwUnknownFile(ID);
		}
		Node            node;

		if ((node = (Node)mChildren.get(ID)) != null) {
			return node;
		}
		PackageInfo.throwUnknownFile(ID);
		return null;
	}


	public void removeChild ( ProcessContext context, FID ID )

	{
		removeChild(context, ID, true);
	}


	public synchronized void moveChild ( ProcessContext context, FID ID,
			NodePointer pointer )

	{
		// Moving a node onto itself does nothing. Otherwise an existing destination is removed
		// first, so the move replaces it.
		if (this == pointer.getParent() && ID.equals(pointer.getID())) {
			return;
		}
		Node    child = getChild(null, ID);

		// if the child is a parent of the destination directory,
		// an illegal move to a descendant is being requested

		if (child instanceof DirectoryNode) {
			pointer.getParent().assertIsNotDescendant(
						(DirectoryNode)child);
		}

		// remove destination if it exists

		DirectoryNode   parent = pointer.getParent();

		if (parent.hasChild(context, pointer.getID())) {
			parent.removeChild(context, pointer.getID());
		}

		// perform move

		this.removeChild(context, ID, false);
		parent.addChild(context, child, pointer.getID());
	}


	public FID[] getChildren ( ProcessContext context )

	{
		load();
		assertCanExecuteAll(context);
		assertCanRead(context);
		Vector          children = new Vector();

		// "." is always listed and ".." only when there is a parent. Callers that want real
		// children must skip both.
		children.add(FID.ID_THIS);
		if (getParent() != null) {
			children.add(FID.ID_PARENT);
		}
		children.addAll(mChildren.keySet());
		return (FID[])CollectionUtil.mapClass(children, FID[].class);
	}
}
