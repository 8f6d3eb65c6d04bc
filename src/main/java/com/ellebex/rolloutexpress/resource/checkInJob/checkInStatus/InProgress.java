package com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus;

/**
 * The end time is always zero, so getEndTime cannot show progress.
 */
public class InProgress extends CheckInStatus {
  /**
   * Create an object that's set to the in-progress state.
   */
  public InProgress() {
    // The end time must be specified since the super requires it.  We set
    // this to zero to indicate that it's not been finished yet.
    super(0);
  }
}
