package com.ellebex.util.memix.filesystem;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.users.UID;

import java.util.Hashtable;

/**
 * Represents a file.  This file can be either a <tt>FileNode</tt>,
 * a <tt>LinkNode</tt>, or a <tt>DirectoryNode</tt>.
 *
 */
public abstract class Node implements Cloneable
{
  /**
   * <tt>MODIFIED_NOW</tt> causes the modified time
   * for the node to be the System.currentTimeMillis()
   * value when the method applied updating the node
   * occurs.
   */
  public static final long MODIFIED_NOW = -1L;


  /**
   * This is a public constant in the Node API.
   */
  public static final boolean CHOWN_RESTRICTED = false;


  /**
   * This is the key for the custom attribute object
   * which is set via setCustom and retrieved via getCustom.
   */
  public static final String CUSTOM_DATA = "data";


  private DirectoryNode mParent;
  private FID mFileID;
  private UID mUserID;
  private GID mGroupID;
  private Mask mMask;
  private long mSize;
  private long mModified;
  /**
   * Each node owns its own table. copy() gives the copy a fresh, empty one.
   */
  private Hashtable mCustom;


  /**
   * Constructs a node with the given creation information.
   */
  public Node(FID      fileID,
              UID       userID,
              GID      groupID,
              Mask         mask,
              long         size,
              long     modified)
  {
    mCustom = new Hashtable();

    mFileID  = fileID;
    mUserID  = userID;
    mGroupID = groupID;
    mMask    = mask;
    mSize    = size;
    // A null process skips the owner check during construction, and MODIFIED_NOW here stores the
    // current clock.
    setModified(null, modified);
  }


  /**
   * Sets the parent directory for this file.  This is a
   * reference into the near parent of the node.
   */
  protected void setParent(DirectoryNode parent)
  {
    mParent = parent;
  }


  /**
   * Returns the parent directory for this file.
   */
  public DirectoryNode getParent()
  {
    return mParent;
  }


  /**
   * Sets the file id for this node
   */
  protected void setFileID(FID fileID)
  {
    mFileID = fileID;
  }


  /**
   * Returns the file id for this file.
   */
  public FID getFileID()
  {
    return mFileID;
  }


  /**
   * Sets the userID for this node.
   * <p>
   * The following rules are assumed to apply:
   * <ul>
   * <li>Only a privileged process or the owner can change the userID.
   * <li>A non-privileged change clears the set id bits.
   * </ul>
   */
  public void setUserID(ProcessContext process,
                        UID             userID)
  {
    // Ensures that all of the parent directories of this node can be executed.
    // In a sense, this ensures that the user can get to the file trivially.
    assertCanExecutePath(process);

    // A null process skips every permission check in this method. The path check above also
    // passes, because canExecute allows null.
    if (process != null)
    {
      boolean privileged = process.isPrivileged();

      // Ensure that you're privileged or owner
      if (!privileged && !process.isUser(getUserID()))
        PackageInfo.throwNoPermission(getFileID());

      if (!privileged)
      {
        // Clear set id bits.
        setMask(null, getMask().clear(Mask.MASK_SET_GID | Mask.MASK_SET_UID));
      }
    }

    mUserID = userID;
  }


  /**
   * Returns the userID for this file.
   */
  public UID getUserID()
  {
    return mUserID;
  }


  /**
   * Sets the groupID for this node.
   * <p>
   * The following rules are assumed to apply:
   * <ul>
   * <li>Only a privileged process, or the owner who is in the new group,
   * can change the groupID.
   * </ul>
   */
  public void setGroupID(ProcessContext process,
                         GID               groupID)
  {
    // Ensures that all of the parent directories
    // of this node can be executed.
    // In a sense, this ensures that the user can get to the file.
    assertCanExecutePath(process);

    if (process != null)
    {
      // Ensure that you're owner
      boolean privileged = process.isPrivileged();
      if (!privileged &&
          (!process.isUser(getUserID()) ||
           !process.isInGroup(groupID)))
        PackageInfo.throwNoPermission(getFileID());

      // A non-privileged chgrp of a file clears the set id bits.
      if (this instanceof FileNode && !privileged)
        setMask(null, getMask().clear(Mask.MASK_SET_GID | Mask.MASK_SET_UID));
    }

    mGroupID = groupID;
  }


  /**
   * Returns the groupID for this file.
   */
  public GID getGroupID()
  {
    return mGroupID;
  }


  /**
   * Sets the mask for this node.
   * <p>
   * The following rules are assumed to apply:
   * <ul>
   * <li>Only a privileged process or the owner can change the mask.
   * <li>A non-privileged process cannot set the sticky bit on a non-directory.
   * <li>A non-privileged process not in the group cannot set the set gid bit.
   * </ul>
   */
  public void setMask(ProcessContext process,
                      Mask              mask)
  {
    // Ensures that all of the parent directories
    // of this node can be executed.
    // In a sense, this ensures that the user can get to the file.
    assertCanExecutePath(process);

    if (process != null)
    {
      // Ensure that you're owner
      boolean privileged = process.isPrivileged();
      if (!privileged &&
          !process.isUser(getUserID()))
        PackageInfo.throwNoPermission(getFileID());

      // Don't allow sticky bit on a non-directory unless privileged.
      if (!(this instanceof DirectoryNode) && !privileged)
        mask = mask.clear(Mask.MASK_STICKY);

      // Now, remove any set gids if the user is not in
      // that group
      if (!privileged &&
          !process.isInGroup(getGroupID()) &&
          !process.isGroup(getGroupID()))
        mask = mask.clear(Mask.MASK_SET_GID);
    }

    mMask = mask;
  }


  /**
   * Returns the user mask for this file.
   */
  public Mask getMask()
  {
    return mMask;
  }


  /**
   * Sets the drive size for this node.
   * <p>
   * The following rules are assumed to apply:
   * <ul>
   * <li>User can write to the current inode.
   * </ul>
   */
  public void setSize(ProcessContext process,
                      long              size)
  {
    // Ensure file can be written to first.
    assertCanWrite(process);

    // Re'alloc
    Drive drive = getMount().getDrive();
    // If realloc throws, for example because the drive is full, mSize keeps its old value.
    drive.realloc(getSize(), size);

    // Now, set right once known you can allocate space.
    mSize = size;

    setModified(null, MODIFIED_NOW);
  }


  /**
   * Returns the size for this file.
   */
  public long getSize()
  {
    return mSize;
  }


  /**
   * Sets the custom tag data for this node.
   */
  public void setCustom(String key,
                        Object value)
  {
    // Hashtable rejects a null key or value with a NullPointerException.
    mCustom.put(key, value);
  }


  /**
   * Sets the custom tag data for this node
   * from values in the hashtable to those
   * in the current hashtable.
   */
  public void setCustom(Hashtable custom)
  {
    mCustom.clear();
    // This replaces all existing entries rather than merging with them.
    mCustom.putAll(custom);
  }


  /**
   * Returns the custom data stored under the given key.
   */
  public Object getCustom(String key)
  {
    return mCustom.get(key);
  }


  /**
   * Returns a copy of the custom data hashtable.
   */
  public Hashtable getCustom()
  {
    // This leave this custom intact.
    return (Hashtable)mCustom.clone();
  }


  /**
   * Sets the last modified time of the filesystem.
   * <p>
   * The process must either be privileged or the owner for this
   * to succeed.  Modifies permissions are not based on access to the
   * drive, but are governed outside the write permissions of the inode.
   */
  public void setModified(ProcessContext process,
                             long           modified)
  {
    if (process != null)
    {
      if (!process.isPrivileged() && !process.isUser(getUserID()))
        PackageInfo.throwNoPermission(getFileID());
    }

    // -1 is reserved to mean "now", so a stored time of exactly -1 cannot be set.
    if (modified == MODIFIED_NOW)
      mModified = System.currentTimeMillis();
    else
      mModified = modified;
  }


  /**
   * Returns the last modified time of the filesystem.
   */
  public long getModified()
  {
    return mModified;
  }


  /**
   * Returns the full file path.
   */
  public FID getFullFileID()
  {
    if (getParent() == null)
      return getFileID();

    // The path is built by recursion from the root. A node with no parent returns only its own ID.
    return getParent().getFullFileID().append(getFileID());
  }


  /**
   * Returns the mount point for this file node.
   */
  public MountNode getMount()
  {
    Node node = this;
    // The walk stops at this node if it is itself a MountNode. Otherwise it expects some ancestor
    // to be one.
    while (!(node instanceof MountNode))
    {
      node = node.getParent();
    }
    return (MountNode)node;
  }


  /**
   * If the named node is this node or one of its ancestors,
   * then return false.  Otherwise true.
   */
  public boolean isNotDescendant(DirectoryNode node)
  {
    // Nodes are compared by identity, not by equals or by ID.
    if (node == this)
      return false;

    DirectoryNode parent = this.getParent();
    while (parent != null)
    {
      if (parent == node)
        return false;
      parent = parent.getParent();
    }

    return true;
  }


  /**
   * A simple method which throws an exception if this
   * node is the passed in node or descends from it.
   */
  public void assertIsNotDescendant(DirectoryNode node)
  {
    // The argument is passed first, as the ancestor, and this node second, as the descendant.
    if (!isNotDescendant(node))
      PackageInfo.throwIsDescendant(node.getFileID(), getFileID());
  }


  /**
   * Returns <code>true</code> if the calling user has permission
   * to read this file.
   *
   * @param process the process for which <code>canRead</code> is querying.
   * @return true if the ProcessContext can read the file.
   */
  public boolean canRead(ProcessContext process)
  {
    // A null process means an unchecked internal call, and it is always allowed.
    if (process == null || process.isPrivileged())
      return true;

    // The first role that matches decides the result. An owner without user read is denied even if
    // the others bits allow reading.
    if (process.isUser(getUserID()))
    {
      return getMask().isUserReadable();
    }
    else if (process.isInGroup(getGroupID()))
    {
      return getMask().isGroupReadable();
    }
    else
    {
      return getMask().isOthersReadable();
    }
  }


  /**
   * Throws an exception if the process cannot read
   * the file.
   *
   * @param process the ProcessContext which is testing permissions.
   * @exception MemixAccessControlException If the process does not have permission.
   */
  public void assertCanRead(ProcessContext process)
  {
    if (!canRead(process))
      PackageInfo.throwNoPermission(getFileID());
  }


  /**
   * Returns <code>true</code> if the calling user has permission
   * to write this file.
   *
   * @param process the ProcessContext for which <code>canWrite</code> is querying.
   * @return true if the ProcessContext can have write access through the inode.
   */
  public boolean canWrite(ProcessContext process)
  {
    if (process == null || process.isPrivileged())
      return true;

    if (process.isUser(getUserID()))
    {
      return getMask().isUserWriteable();
    }
    else if (process.isInGroup(getGroupID()))
    {
      return getMask().isGroupWriteable();
    }
    else
    {
      return getMask().isOthersWriteable();
    }
  }


  /**
   * Throws an exception if the process cannot write
   * the file.
   *
   * @param process the ProcessContext which is testing permissions.
   * @exception MemixAccessControlException If the process does not have permission.
   */
  public void assertCanWrite(ProcessContext process)
  {
    if (!canWrite(process))
      PackageInfo.throwNoPermission(getFileID());
  }


  /**
   * Returns <code>true</code> if the calling user has permission
   * to execute this file.
   *
   * @param process the process for which <code>canExecute</code> is querying.
   * @return true if the ProcessContext can do execute access through the inode.
   */
  public boolean canExecute(ProcessContext process)
  {
    if (process == null)
      return true;

    // Privileged processes still need at least one execute bit, so a file with no x bits cannot be
    // executed by anyone.
    if (process.isPrivileged())
    {
      return getMask().isUserExecutable() ||
             getMask().isGroupExecutable() ||
             getMask().isOthersExecutable();
    }

    if (process.isUser(getUserID()))
    {
      return getMask().isUserExecutable();
    }
    else if (process.isInGroup(getGroupID()))
    {
      return getMask().isGroupExecutable();
    }
    else
    {
      return getMask().isOthersExecutable();
    }
  }


  /**
   * Throws an exception if the process cannot execute
   * the file.
   *
   * @param process the ProcessContext which is testing permissions.
   * @exception MemixAccessControlException If the process does not have permission.
   */
  public void assertCanExecute(ProcessContext process)
  {
    if (!canExecute(process))
      PackageInfo.throwNoPermission(this.getFileID());
  }


  /**
   * Throws an exception if the process cannot execute
   * every parent directory of this node.
   */
  public void assertCanExecutePath(ProcessContext process)
  {
    // Only the ancestors are checked, not this node. A node with no parent passes with no checks.
    DirectoryNode node = getParent();
    while (node != null)
    {
      node.assertCanExecute(process);
      node = node.getParent();
    }
  }


  /**
   * Copies this node creating a new node of the
   * same type and value as this node, with empty custom data.
   */
  public Node copy()
  {
    Node node = null;

    try
    {
      // This is a shallow copy. The parent, IDs and mask are the same objects as in the original,
      // so the copy still points at the original's parent.
      node = (Node)super.clone();
    }
    catch (CloneNotSupportedException e) { }

    // Without this step, the copy and the original would share one custom table.
    node.mCustom = new Hashtable();

    return node;
  }


}
