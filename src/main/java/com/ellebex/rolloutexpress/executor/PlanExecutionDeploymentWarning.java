package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * Thrown when a deployment specific error occurs.  <br>
 * Deployment specific errors are those that can be overridden by the end user
 * by indicating the appropriate flag when deploying the plan.
 *
 */

public class PlanExecutionDeploymentWarning extends PlanExecutionWarning
{


   /**
    * Create an exception from a configured ROXMessage
    * @param inMsg The message to use.
    */
   public PlanExecutionDeploymentWarning(ROXMessage inMsg)
   {
      // The constructors only forward to PlanExecutionWarning; the type marks the warning as one
      // the user may override when deploying.
      super(inMsg);
   }


   /**
    * Create an exception from a configured ROXMessage and an existing throwable.
    * @param inMsg The message to use.
    * @param t The throwable to chain.
    * @param wrappingMode The wrapping mode passed to the superclass.
    */
   public PlanExecutionDeploymentWarning(ROXMessage inMsg, Throwable t, int wrappingMode)
   {
      // wrappingMode is passed unchanged to PlanExecutionWarning, which defines its meaning.
      super(inMsg, t, wrappingMode);
   }


   /**
    * Create an exception from a configured ROXMessage and an existing throwable.
    * @param inMsg The message to use.
    * @param t The throwable to chain.
    */
   public PlanExecutionDeploymentWarning(ROXMessage inMsg, Throwable t)
   {
      super(inMsg, t);
   }


   /**
    * Create an exception from an existing throwable.
    * @param t The throwable.
    */
   public PlanExecutionDeploymentWarning(Throwable t)
   {
      super(t);
   }


}
