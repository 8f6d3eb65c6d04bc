package com.ellebex.util.memix.filesystem;

import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.users.UID;

/**
 * Linked node representing /tmp/y for example.
 */
public class LinkNode extends Node
{
  private FID mSource;


  /**
   * Constructs a linked node with the given creation information.
   */
  public LinkNode(FID fileID, UID userID, GID groupID, Mask mask, FID source)
  {
    // The size is read from the source once, here; the modified time is taken from the current
    // clock.
    super(fileID, userID, groupID, mask,
          source.getSize(),
          MODIFIED_NOW);

    // The link keeps the source ID as given, and no later change to the source updates the size
    // set above.
    mSource = source;
  }


  /**
   * Returns the source FID for this link.
   */
  public FID getSource()
  {
    return mSource;
  }


}
