/*
 * Sets up ReferencesMigrator to work on execution plans that name other plans. It loads each
 * referrer by its ID and collects that plan's plan references into a name-reference set.
 */
package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.NameRefSet;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanImplTable;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanReferrer;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanToExecutionPlanNameRefTable;

import java.io.IOException;

/**
 * Migrates indirect plan references of <code>ExecutionPlans</code>.
 *
 */
public class PlanToPlanRefMigrator extends ReferencesMigrator
{
   /**
    * Creates a new indirect plan reference migrator for Plan referrers.
    * 
    */
   public PlanToPlanRefMigrator() throws IOException
   {
      // Same plan table and BodyXML column as the component migrator, but with the plan-to-plan
      // name reference table.
      super(ExecutionPlanImplTable.DEFAULT, ExecutionPlanToExecutionPlanNameRefTable.DEFAULT,
            ExecutionPlanImplTable.DEFAULT.BodyXML);
   }
    
   /**
    * Loads the referrer the same way as for component references: the ID must be an
    * ExecutionPlanID, and the plan is read through its by-ID select query.
    */
   Object getReferrer(ObjectID id) throws PersistenceManagerException, RPCException
   {
      ExecutionPlanID eId = (ExecutionPlanID) id;
      ExecutionPlan ePlan = null;
      ePlan = eId.getByIDQuery().select();
      return ePlan;
   }
   
   /**
    * Gathers the plan's references to other plans into refSet through addPlanRefsMS; an obj that
    * is not an ExecutionPlanReferrer makes the cast throw ClassCastException.
    */
   protected void addObjReferences(Object obj, NameRefSet refSet) throws PersistenceManagerException
   {
      ExecutionPlanReferrer ePlanRef = (ExecutionPlanReferrer)obj;
      ePlanRef.addPlanRefsMS(refSet);
   }
   
}
