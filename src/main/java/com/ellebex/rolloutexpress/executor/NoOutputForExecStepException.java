package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * The plan tried to map the output of an execute step to a NodeParam,
 * but the plan didn't have any such NodeParams.  This could be fixable by
 * the customer, because he could add the node param.  Or it could be a failed
 * approval/validation if the plan in the DB didn't have any but an approved
 * plan should.
 *
 */
public class NoOutputForExecStepException extends PlanExecutionException
{

  /**
   * Constructors only forward to PlanExecutionException; this type adds no state and exists to be
   * caught by type.
   */
  public NoOutputForExecStepException(ROXMessage inMessage)
  {
    super(inMessage);
  }

  public NoOutputForExecStepException(ROXMessage inMessage, Throwable inThrowable)
  {
    super(inMessage, inThrowable);
  }

  public NoOutputForExecStepException(Throwable inThrowable)
  {
    super(inThrowable);
  }

}
