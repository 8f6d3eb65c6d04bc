package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * An exception that takes place when the executor actively deadlocks
 * itself because otherwise it won't be able to clean itself up.
 */
public class PlanDeadlockException extends PlanExecutionException
{

  /**
   * Both constructors only forward to PlanExecutionException.
   */
  public PlanDeadlockException(ROXMessage inMsg, Throwable inT)
  {
    super(inMsg, inT);
  }

  public PlanDeadlockException(ROXMessage inMsg)
  {
    super(inMsg);
  }
}
