/*
 * Row object for one reference from an execution plan to another plan, held in the table whose
 * columns are ChildName, ChildPath and ParentID. This class keeps ParentID as the referring plan's
 * typed ID.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.util.NameRef;

/**
 * Persistent class for ExecutionPlanToExecutionPlanNameRef
 *
 */
class ExecutionPlanToExecutionPlanNameRef extends NameRef {
   private ExecutionPlanID mParentID;

   private ExecutionPlanToExecutionPlanNameRef() { }

   private static class IDFactory extends ObjectIDFactory {
      public ObjectID newInstance(String inID) {
         return new ID(inID);
      }
   }

   private static class ID extends ObjectID {
      private ID(String inID) { super(inID); }
   }

   /**
    * Exposes the plan ID through the generic ObjectID type that the NameRef base works with.
    */
   public ObjectID getParentObjectID() {
      return getParentID();
   }

   public ExecutionPlanID getParentID() {
      return mParentID;
   }

   /**
    * The annotation silences the unused warning for this private setter, the only place mParentID
    * is assigned.
    */
   @SuppressWarnings(value = "unused")
   private void setParentID(ExecutionPlanID id) {
      mParentID = id;
   }
}
