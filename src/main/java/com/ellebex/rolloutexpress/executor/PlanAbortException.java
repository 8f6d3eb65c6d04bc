package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * Thrown when the plan may not be re-tried.
 *
 */

public class PlanAbortException extends PlanExecutionException
{

   /**
    * Create an exception from a message and an existing throwable.
    * @param inMsgKey The message key to use.
    * @param t The throwable to chain.
    */
   public PlanAbortException(String inMsgKey, Throwable t)
   {
      // The constructors only forward to PlanExecutionException; the exception type itself marks
      // that the plan may not be retried.
      super(inMsgKey, t);
   }


   /**
    * Create an exception from a configured ROXMessage and an existing throwable.
    * @param inMsg The message to use.
    * @param t The throwable to chain.
    */
   public PlanAbortException(ROXMessage inMsg, Throwable t)
   {
      super(inMsg, t);
   }


   /**
    * Create an exception from an existing throwable.
    * @param t The throwable.
    */
   public PlanAbortException(Throwable t)
   {
      super(t);
   }


}
