/*
 * Builds the host's virtual file tree on demand from the real POSIX file system. init must run
 * first, because every other method reaches the host through the field it sets. getRootNode stats
 * the root path, and getNodes lists one directory. Both turn native paths into nodes through
 * mknod, which maps owner, group and mode through the host and picks the node type from the stat
 * result. A directory becomes a MountNode when getMountDrive returns a drive. Here that happens
 * only for the root, using the system drive, and subclasses override it to mount more paths.
 */
package com.ellebex.util.memix.posix;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.filesystem.DirectoryNode;
import com.ellebex.util.memix.filesystem.Drive;
import com.ellebex.util.memix.filesystem.ExternalFileSystem;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.FileNode;
import com.ellebex.util.memix.filesystem.LinkNode;
import com.ellebex.util.memix.filesystem.Mask;
import com.ellebex.util.memix.filesystem.MountNode;
import com.ellebex.util.memix.filesystem.Node;
import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.users.UID;
import com.ellebex.util.platform.posix.Dir;
import com.ellebex.util.platform.posix.Link;
import com.ellebex.util.platform.posix.Stat;

import java.util.Vector;

/**
 *
 * @see PosixHost
 */
public class PosixFileSystem implements ExternalFileSystem {
  //##################################################
  //# FIELDS
  //##################################################

  private PosixHost mHost;



  //##################################################
  //# OPERATIONS
  //##################################################

  protected Drive getMountDrive(String name, FID ID) {
    Drive result = null;
    // Any directory other than the root gets null here, so mknod builds a plain DirectoryNode for
    // it.
    if (FID.ID_ROOT.equals(ID)) {
      result = getHost().getSystemDrive();
    }
    return result;
  }

  protected PosixHost getHost() {
    return mHost;
  }

  private Node mknod(String name, FID ID) {
    Stat stat = new Stat(name);
    GID  groupID = getHost().getGroupID(stat.getGID());
    UID   userID = getHost().getUserID(stat.getUID());
    Mask  mask = getHost().toMask(stat.getMode());
    // Stat reports seconds and nodes expect milliseconds, so 1000 seconds becomes 1000000.
    long  modified = stat.getMTime() * 1000L;
    Node node;

    if (stat.isDirectory()) {
      // Whether this directory is a mount point depends only on whether a drive comes back.
      Drive drive = getMountDrive(name, ID);
      if (drive != null) {
	node = new MountNode(ID, userID, groupID, mask, stat.getSize(), modified, this, drive);
      } else {
	node = new DirectoryNode(ID, userID, groupID, mask, stat.getSize(), modified);
      }
    } else if (stat.isRegular()) {
      node = new FileNode(ID, userID, groupID, mask, stat.getSize(), modified);
    } else if (stat.isLink()) {
      // The link's target is read from disk and turned into an FID. Link nodes carry no size or
      // modification time.
      node = new LinkNode(ID, userID, groupID, mask, getHost().toID(Link.read(name)));
    } else {
      if (Logger.isDebugEnabled(this)) {
	Logger.debug("Omitting '" + name + "' of native mode '" + stat.getMode() + "'", this);
      }
      // Any type other than a directory, regular file or link yields null, and getNodes then
      // leaves that entry out.
      node = null;
    }

    return node;
  }



  //##################################################
  //# INTERFACE: ExternalFileSystem
  //##################################################

  public void init(Host host) {
    mHost = (PosixHost)host;
  }

  public MountNode getRootNode() {
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("On-demand loading root", this);
    }
    // The cast relies on getMountDrive returning a drive for the root, so that mknod builds a
    // MountNode.
    return (MountNode)mknod(getHost().toName(FID.ID_ROOT), FID.ID_ROOT);
  }

  public Node[] getNodes(FID ID) {
    String  parentName = getHost().toName(ID);

    if (Logger.isDebugEnabled(this)) {
      Logger.debug("On-demand loading '" + parentName + "'", this);
    }

    // append the separator to the end of the parent pathname if necessary
    if (!parentName.endsWith(getHost().getSeparator())) {
      // With a "/" separator, "/usr" becomes "/usr/", so joining a child name gives "/usr/bin"
      // rather than "/usrbin".
      parentName += getHost().getSeparator();
    }

    // iterate over the directory entries
    Dir dir;
    try {
      dir = new Dir(parentName);
    } catch (IllegalArgumentException ex) {
      if (Logger.isDebugEnabled(this)) {
	Logger.debug("Getting dir '" + parentName + "': " + ex.getMessage(), this);
      }
      // A directory that cannot be opened loads as empty instead of failing the lookup.
      return new Node[0];
    }

    try {
      Vector children = new Vector();
      while (true) {
	final Dir.DirEnt e = dir.read();
	// An invalid entry marks the end of the listing.
	if (!e.isValid()) {
	  break;
	}
	// Skipping the self and parent entries keeps each directory from listing itself or its parent
	// as a child.
	if (e.getName().equals(".") || e.getName().equals("..")) {
	  continue;
	}

	// make the node
	final String name = e.getName();
	Node node = null;
	try {
	  // The stat uses the full path, but the child's FID is built from its bare name. A failure on
	  // one entry is logged and skipped, so the rest of the directory still loads.
	  node = mknod(parentName + name, getHost().toID(name));
	} catch (IllegalArgumentException ex) {
	  if (Logger.isDebugEnabled(this)) {
	    Logger.debug("Making node '" + name + "': " + ex.getMessage(), this);
	  }
	}

	if (node != null) {
	  children.addElement(node);
	}
      }

      // The collected nodes are copied into a Node[] for the caller.
      return (Node[])CollectionUtil.mapClass(children, Node[].class);
    } finally {
      // Closing in finally releases the directory handle on every exit, including when an
      // exception escapes the loop.
      dir.close();
    }
  }
}
