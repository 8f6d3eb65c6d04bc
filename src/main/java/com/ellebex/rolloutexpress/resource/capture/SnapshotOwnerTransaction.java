/*
 * Base class for one all-or-nothing change to the shared snapshot owner table. A subclass supplies
 * innerTransact, and transact runs it while holding the table's monitor with the transacting flag
 * set. On success the flag is cleared and the table saved. On any exception the flag is cleared,
 * the table reverted, and the error rethrown as a CaptureException.
 */
package com.ellebex.rolloutexpress.resource.capture;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.exception.CaptureException;
import com.ellebex.util.logger.Logger;

public abstract class SnapshotOwnerTransaction implements Messages {

  private SnapshotOwnerTable mSnapshotOwnerTable;

  // the subclass should implement this function.
  public abstract Object innerTransact(SnapshotOwnerTable inSnapshotOwnerTable)
    throws CaptureException;

  public SnapshotOwnerTransaction(ResourceSubsystem inCtx) {
    // The table is looked up once here, so every transact call on this instance locks and changes
    // this same table.
    mSnapshotOwnerTable = inCtx.getImpl(Key.sKey).getSnapshotOwnerTable();
  }

  public Object transact() throws CaptureException {
    synchronized(mSnapshotOwnerTable) {
      Object returnValue = null;
      mSnapshotOwnerTable.setTransacting(true);

      try {
        returnValue = innerTransact(mSnapshotOwnerTable);
      } catch (Exception e) {
        try {
          mSnapshotOwnerTable.setTransacting(false);
          // The flag is cleared before revert runs. A failed revert is only logged, so the caller
          // still gets the error from innerTransact.
          mSnapshotOwnerTable.revert();
        } catch (Exception e2) {
          Logger.error(
            ROXMessageManager.messageAsString(
              "rsrc.SNAPSHOT_REVERT_ERROR"),
            e2, this);
        }

        if (e instanceof CaptureException)
          throw (CaptureException) e;
        else
          throw new CaptureException(e);
      } // end inner catch

      // Saving happens only after innerTransact returns normally, and still inside the lock.
      mSnapshotOwnerTable.setTransacting(false);
      mSnapshotOwnerTable.save();
      return returnValue;
    } // end sync block
  }  // end transact method

}
