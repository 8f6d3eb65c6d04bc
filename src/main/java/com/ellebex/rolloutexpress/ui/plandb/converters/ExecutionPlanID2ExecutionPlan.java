/*
 * Loads the execution plan for an identifier by running the identifier's by-ID query and returning
 * the selected plan.
 */
package com.ellebex.rolloutexpress.ui.plandb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.ui.Converter;

public class ExecutionPlanID2ExecutionPlan implements Converter {
  public static com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan convert(com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID src)
    throws PersistenceManagerException, RPCException
  {
    // Persistence and RPC exceptions raised by the lookup reach the caller unchanged.
    return (src.getByIDQuery().select());
  }
}
