package com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus;

import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * Final status that pairs the end time with the CommandException explaining the failure.
 */
public class Failed extends CheckInStatus {
  /** The reason for why the process failed. */
  private CommandException mException;

  /**
   * Instantiate this object with the correct state.
   *
   * @param inEndTime The time the failure occurred.
   * @param inException The reason the job failed.
   */
  public Failed(long inEndTime, CommandException inException) {
    super(inEndTime);
    // Null is not rejected here, so getException returns whatever was passed in.
    mException = inException;
  }

  /**
   * Returns the cause of the failure for a failed job.
   *
   * @return The cause of the failure.
   */
  public CommandException getException() {
    return mException;
  }

  // Used by the serializer.
  Failed() {
    super();
  }
}
