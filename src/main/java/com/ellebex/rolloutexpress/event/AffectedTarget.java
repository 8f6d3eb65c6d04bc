package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.target.TargetID;

/**
 * An interface for use by {@link ROXEvent}'s to provide information
 * about the targets that were the target of the actions that caused
 * the event.
 *
 */
public interface AffectedTarget
{

   /**
    * Get the Targets that were affected by the action that
    * caused this event to occur.  The statuses for each will be in the
    * same order as the list of affectedTargets.
    *
    * @return an ordered list of the Targets that were affected.
    */
   public TargetStatus[] getAllAffectedTargets()
      throws PlanExecutionException;

   /**
    * Single-target counterpart of getAllAffectedTargets, keyed by TargetID and throwing
    * PlanExecutionException like it.
    */
   public TargetStatus getTargetStatus(TargetID aTargetID)
      throws PlanExecutionException;

}
