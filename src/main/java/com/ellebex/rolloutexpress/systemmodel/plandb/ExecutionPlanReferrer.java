/*
 * Contract for an object that takes in a set of plan name references, as one step that may fail
 * with a persistence error.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.NameRefSet;

public interface ExecutionPlanReferrer {

   public void addPlanRefsMS(NameRefSet inRefs)
      throws PersistenceManagerException;

}
