package com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus;

import com.ellebex.rolloutexpress.resource.RsrcInfo;

/**
 * Final status that pairs the completion time with the details of the checked-in resource.
 */
public class Succeeded extends CheckInStatus {
  /** Details about the check in if it was successful. */
  private RsrcInfo mRsrcInfo;

  /**
   * Create this object with the correct internal state.
   *
   * @param inEndTime The time the check in was completed.
   * @param inRsrcInfo Information about the check in.
   */
  public Succeeded(long inEndTime, RsrcInfo inRsrcInfo) {
    super(inEndTime);
    // Null is not rejected here, so getRsrcInfo returns whatever was passed in.
    mRsrcInfo = inRsrcInfo;
  }

  /**
   * Returns additional information about the successfully checked in
   * object.
   *
   * @return information about the checked in object.
   */
  public RsrcInfo getRsrcInfo() {
    return mRsrcInfo;
  }

  // Used by the serializer.
  Succeeded() {
    super();
  }
}
