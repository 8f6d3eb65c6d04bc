/*
 * Marks a check-in job as redundant, keeping only its end time.
 */
package com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus;

public class WasRedundant extends CheckInStatus {
  public WasRedundant(long inEndTime) {
    super(inEndTime);
  }
  
  /**
   * Leaves the end time at zero.
   */
  WasRedundant() {
    super();
  }
}
