package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Provides an efficient means for retrieving a list of plans and all
 * their dependent data.  Given a list of plan IDs, produces a map of
 * ID->plan.
 *
 *
 */
public class ExecutionPlanResultMap {

   private ExecutionPlanImplTable mTable = null;
   private ArrayList mResults = new ArrayList();
   /**
    * Null until mapResults runs. Calling get before that throws NullPointerException.
    */
   private HashMap mMap = null;


   public ExecutionPlanResultMap(ExecutionPlanImplTable inTable) {
      mTable = inTable;
   }

   /**
    * Add a result from a select
    *
    * @param inRS  the result set positioned at the result row.
    * @return the ID of the added plan.
    */
   public ExecutionPlanID addResult(ResultSet inRS)
         throws PersistenceManagerException, SQLException {
      // The result set must already be on the row to read; this call does not move the cursor.
      ExecutionPlanImpl epi = mTable.retrieveObject(inRS);
      mResults.add(epi);
      return epi.getID();
   }

   /**
    * Map the results
    */
   public void mapResults()
         throws PersistenceManagerException {
      // Loads the dependent data for all collected plans in one pass, before any complete view is
      // built.
      ExecutionPlanImpl.loadExternalDataMS(mResults);

      mMap = new HashMap();
      for (Iterator results = mResults.iterator(); results.hasNext();) {
         ExecutionPlanImpl epi = (ExecutionPlanImpl)results.next();
         // Keyed by plan ID. If two rows have the same ID, the one added last wins.
         mMap.put(epi.getID(), epi.getCompleteViewMS());
      }
   }

   /**
    * Get a plan based on it's ID.
    *
    * @param   inID  the ID.
    * @return  the plan, NULL if no plan exists for the given id.
    */
   public ExecutionPlan get(ExecutionPlanID inID) {
      return (ExecutionPlan)mMap.get(inID);
   }
}
