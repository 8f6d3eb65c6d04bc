/*
 * Turns queried ExecutionPlanImpl rows into their complete views. getResults loads external data
 * for the whole result set at once, then maps each entry through mapObject, then returns the base
 * class's results.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * Maps queried ExecutionPlanImpl objects to their complete views
 */
class CompleteExecutionPlanProcessor extends BeanProcessor {
   CompleteExecutionPlanProcessor(Table t, boolean isSingleResult) {
      super(t, isSingleResult);
   }

   private CompleteExecutionPlanProcessor() {}

   public Vector getResults() throws PersistenceManagerException {
      ExecutionPlanImpl.loadExternalDataMS(mResults);
      mapResults();
      return super.getResults();
   }

   protected Object mapObject(Object obj)
         throws PersistenceManagerException {
      // Every queried object must be an ExecutionPlanImpl, or this cast throws ClassCastException.
      return ((ExecutionPlanImpl) obj).getCompleteViewMS();
   }
}
