package com.ellebex.util.memix.filesystem;

import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.users.UID;

/**
 * A mount node is a directory node that can handle
 * external files.
 * <p>
 * Specifically, a mount node should be considered as
 * a logical root node to the external filesystem that
 * is implemented for it.
 */
public class MountNode extends DirectoryNode
{
  /**
   * Node.getMount walks up to the nearest MountNode, and Node.setSize reallocates space through
   * the drive held here.
   */
  private ExternalFileSystem mExternalFileSystem;
  private Drive mDrive;

  /**
   * Constructs a mount node.
   */
  public MountNode(FID fileID,
            UID userID,
            GID groupID,
            Mask mask,
            long size,
            long modified,
            ExternalFileSystem externalFileSystem,
            Drive drive)
  {
    super(fileID, userID, groupID, mask, size, modified);

    // Both values are stored as given, and the setters below replace them without any permission
    // check.
    mExternalFileSystem = externalFileSystem;
    mDrive              = drive;
  }


  /**
   * Constructs a mount node with the desired MODIFIED
   * time as NOW.
   */
  public MountNode(FID fileID,
            UID userID,
            GID groupID,
            Mask mask,
            ExternalFileSystem externalFileSystem,
            Drive drive)
  {
    super(fileID, userID, groupID, mask);

    mExternalFileSystem = externalFileSystem;
    mDrive              = drive;
  }


  /**
   * Sets the ExternalFileSystem implementation for this
   * mount node.
   */
  public void setExternalFileSystem(ExternalFileSystem fs)
  {
    // This takes effect for every node that resolves to this mount through getMount.
    mExternalFileSystem = fs;
  }


  /**
   * Returns the ExternalFileSystem implementation set
   * as the virtual file handler for this node.
   */
  public ExternalFileSystem getExternalFileSystem()
  {
    return mExternalFileSystem;
  }


  /**
   * Sets the Drive implementation for this
   * mount node.
   */
  public void setDrive(Drive drive)
  {
    // Later calls to setSize on nodes under this mount use the new drive.
    mDrive = drive;
  }


  /**
   * Returns the Drive implementation.
   */
  public Drive getDrive()
  {
    return mDrive;
  }


}
