package com.ellebex.rolloutexpress.resource.checkInJob;

import com.ellebex.rolloutexpress.resource.DeferredDeleteTable;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;

import java.util.HashMap;

/**
 * Maps CheckInJobID to job and keeps DeferredDeleteTable balanced: one enter per put, one leave
 * per removal of a present ID.
 */
class CheckInJobHash {

  private HashMap mHashMap = new HashMap();

  void put(CheckInJobImpl inJobImpl) throws ResourceException {
    CheckInJobID theID = inJobImpl.getCheckInJobID();
    // Entered before storing, so if the table throws, the job is not added.
    DeferredDeleteTable.enterCheckInWithinTree(inJobImpl.mResourceSpec);
    mHashMap.put(theID, inJobImpl);
  }

  void remove(CheckInJobImpl inJobImpl) {
    CheckInJobID theID = inJobImpl.getCheckInJobID();
    /*
     * we can be called here more than once for a single job.
     * we have to ignore those calls, so that
     * leaveCheckInWithinTree() is not called twice for the same resources.
     */
    if (mHashMap.get(theID) != null) {
      mHashMap.remove(theID);
      DeferredDeleteTable.leaveCheckInWithinTree(inJobImpl.mResourceSpec);
    }
  }

}
