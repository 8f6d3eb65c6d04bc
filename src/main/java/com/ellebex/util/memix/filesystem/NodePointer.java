package com.ellebex.util.memix.filesystem;

/**
 * A NodePointer is designed to represent a reference
 * into a DirectoryNode for similar data, such as a label
 * and the resolved node.
 *
 */
public class NodePointer
{
  private DirectoryNode mParent;
  private FID mID;

  /**
   * Constructs the node pointer.
   */
  public NodePointer(DirectoryNode parent, FID id)
  {
    // Neither value is checked or resolved here. The pointer only pairs a directory with an ID.
    mParent = parent;
    mID     = id;
  }


  /**
   * Returns the parent for this pointer.
   */
  public DirectoryNode getParent()
  {
    return mParent;
  }


  /**
   * Returns the ID for this pointed to location.
   */
  public FID getID()
  {
    return mID;
  }


}
