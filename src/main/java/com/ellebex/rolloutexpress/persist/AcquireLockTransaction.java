package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * A locking transaction.
 *
 */
public interface AcquireLockTransaction {
  /**
   * Return an ROXMessage that describes this lock. This may be required to 
   * list names of objects insted of ids.
   * 
   * @return ROXMessage that describes lock.
   */
  public ROXMessage getLockDescription();
}
