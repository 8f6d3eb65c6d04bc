package com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * Describes how a given CheckInJob ran.
 */
public class CheckInStatus implements RPCSerializable {
  /**
   * InProgress passes zero here to mean the job has not finished yet.
   */
  private long mEndTime;

  // No-argument constructor used by the serializer.
  CheckInStatus() {
  }
  
  public CheckInStatus(long inEndTime) {
    mEndTime = inEndTime;
  }
  
  public long getEndTime() {
    return mEndTime;
  }
}
