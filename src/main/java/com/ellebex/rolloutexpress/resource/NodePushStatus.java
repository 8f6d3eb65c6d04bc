package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.message.ROXMessageManager;

/**
 * Status codes for the push of a resource to a given node, with helpers
 * to classify and describe them.
 *
 * The push status values are either "bad" (negative), which indicates
 * that a push has failed, or "normal", which are states like idle or
 * active pushes.
 */
public class NodePushStatus {
  // Fields
  public static interface Code {
    public static final int IDLE = 0; // push is in the queue to be processed and hasn't started
    public static final int UNDERWAY = 1; // push is being processed
    public static final int COMPLETE = 2; // push is done; data is present on self
    public static final int SUBTREE_COMPLETE = 3; // self is done w/processing, but subtree is still processing

    public static final int UNEXPECTED_ERR = -1; // data has not been transferred; cannot retry; node is ok
    public static final int NODE_UNREACHABLE = -2; // hard network failure, cannot retry
    public static final int NODE_REPO_FULL = -3; // data has not been transferred; can retry later, node is ok
    public static final int NODE_DISK_FULL = -4;  // data has not been transferred; can retry later
    public static final int CASCADING_ERROR = -5; // when a node reports this, one of its subtree nodes has failed
  }

  /**
   * Returns true if the int value is a "bad" state
   */
  public static boolean isError(int inValue) {
    // Every failure code is negative, so the sign alone decides; any new failure code must be
    // negative to count as an error.
    return (inValue < 0);
  }

  /**
   * Returns true if the int value is in a non-changing state
   * ie, if COMPLETE or an error-state
   */
  public static boolean isTerminated(int inValue) {
    // SUBTREE_COMPLETE is not terminal because the subtree is still processing; IDLE and UNDERWAY
    // are not terminal either.
    return (isError(inValue) || (inValue == Code.COMPLETE));
  }

  public static String getVerbiage(int inValue) {
    switch(inValue) {
      case Code.IDLE:
        return ROXMessageManager.messageAsString("rsrc.IDLE");

      case Code.UNDERWAY:
        return ROXMessageManager.messageAsString("rsrc.UNDERWAY");

      case Code.COMPLETE:
        return ROXMessageManager.messageAsString("rsrc.COMPLETE");

      case Code.SUBTREE_COMPLETE:
        return ROXMessageManager.messageAsString("rsrc.SUBCOMPLETE");

      case Code.UNEXPECTED_ERR:
        return ROXMessageManager.messageAsString("rsrc.UNEXPECTED");

      case Code.NODE_UNREACHABLE:
        return ROXMessageManager.messageAsString("rsrc.UNREACHABLE");

      case Code.NODE_REPO_FULL:
        return ROXMessageManager.messageAsString("rsrc.REPOFULL");

      case Code.NODE_DISK_FULL:
        return ROXMessageManager.messageAsString("rsrc.DISKFULL");
      case Code.CASCADING_ERROR:
        return ROXMessageManager.messageAsString("rsrc.CASCADING");
      // An unknown code gets a generic message rather than an exception.
      default :
        return ROXMessageManager.messageAsString("rsrc.DEFAULT");
    }
  }

}
