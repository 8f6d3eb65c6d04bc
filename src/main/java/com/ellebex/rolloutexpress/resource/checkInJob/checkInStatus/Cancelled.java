/*
 * Marks a check-in job as cancelled, keeping only its end time.
 */
package com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus;

public class Cancelled extends CheckInStatus {
  public Cancelled(long inEndTime) {
    super(inEndTime);
  }
  
  /**
   * Leaves the end time at zero.
   */
  Cancelled() {
    super();
  }
}
