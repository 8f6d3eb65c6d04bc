package com.ellebex.rolloutexpress.hierarchies.compexport.status;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.Cancelled;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.CheckInStatus;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.Failed;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.InProgress;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.Succeeded;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.WasRedundant;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;

/**
 * CompStatus.java
 * <p/>
 * The component status is used to monitor the status of the component
 * check-in.
 */
public class CompStatus implements RPCSerializable {

  private long mEndTime;

  /**
   * Leaves the end time at 0, the same value a pending status uses.
   */
  CompStatus() {
  }

  /**
   * Make a new status instance for something.
   *
   * @param endTime When the status ended (not used if the status is pending).
   */
  public CompStatus(long endTime) {
    mEndTime = endTime;
  }

  public long getEndTime() {
    return mEndTime;
  }

  /**
   * map a CheckInStatus to a CompStatus.  Since CheckInStatus doesn't contain
   * the end time - that info is provided as a parameter.  Returns null for
   * an unknown status.
   */
  public static CompStatus mapResourceStatus(CheckInStatus rsrcStatus,
                                             long time,
                                             Component comp) {
    // Each known status gets a new instance. time is ignored for InProgress. comp is used only for
    // Succeeded and must then be non-null. Callers must handle the null returned for any other
    // status.
    if (rsrcStatus instanceof Failed) {
      // The error starts with the single exception taken from the failed status.
      return new CompError(time, ((Failed) rsrcStatus).getException());
    } else if (rsrcStatus instanceof InProgress) {
      return new CompPending();
    } else if (rsrcStatus instanceof Succeeded) {
      return new CompComplete(time, comp);
    } else if (rsrcStatus instanceof Cancelled) {
      return new CompCancelled(time);
    } else if (rsrcStatus instanceof WasRedundant) {
      return new CompWasRedundant(time);
    } else {
      return null;
    }
  }

}
