/*
 * Sets up ReferencesMigrator to work on execution plans and the component names they refer to, and
 * loads each referring plan from its ID when the superclass asks for it.
 */
package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanImplTable;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanToComponentNameRefTable;

import java.io.IOException;

/**
 * Migrates indirect component references of <code>ExecutionPlans</code>.
 *
 */
public class PlanToCompRefMigrator extends ReferencesMigrator
{
   /**
    * Creates a new indirect component reference migrator for Plan referrers.
    * 
    */
   public PlanToCompRefMigrator() throws IOException
   {
      // Passes the default plan table, the plan-to-component name reference table and that plan
      // table's BodyXML column.
      super(ExecutionPlanImplTable.DEFAULT, ExecutionPlanToComponentNameRefTable.DEFAULT,
            ExecutionPlanImplTable.DEFAULT.BodyXML);
   }
    
   /**
    * The ID must be an ExecutionPlanID, or the cast throws ClassCastException; the plan comes from
    * that ID's by-ID select query.
    */
   Object getReferrer(ObjectID id) throws PersistenceManagerException, RPCException
   {
      ExecutionPlanID eId = (ExecutionPlanID) id;
      ExecutionPlan ePlan = null;
      ePlan = eId.getByIDQuery().select();
      return ePlan;
   }
   
}
