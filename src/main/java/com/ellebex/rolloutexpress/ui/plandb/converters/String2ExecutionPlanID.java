/*
 * Turns text typed by a user into an execution plan ID, with the same "NM:"/"ID:" prefix rules as
 * String2ExecutionPlan. For name input, the full plan is resolved and its ID is taken. For ID
 * input, the string is wrapped in an ID and then checked by loading the plan.
 */
package com.ellebex.rolloutexpress.ui.plandb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

public class String2ExecutionPlanID implements Converter, Prefixes {
  public static com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID convert(String src)
    throws com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException,
           RPCException
  {
    src = src.trim();

    if (src.startsWith("NM:")) {
      src = src.substring("NM:".length());
      return (convertByName(src));
    }

    else {
      if (src.startsWith("ID:")) {
        src = src.substring("ID:".length());
      }

      return (convertByID(src));
    }
  }

  public static com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID convertByID(String ID)
    throws RPCException, com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException
  {
    com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID result =
      new com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID(ID);

    // The loaded plan is discarded. The call runs the by-ID lookup so that any persistence or RPC
    // exception it raises stops the conversion before the ID is returned.
    ExecutionPlanID2ExecutionPlan.convert(result);

    return (result);
  }

  public static com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID convertByName(String planName)
    throws com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException,
           RPCException
  {
    com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan plan =
      String2ExecutionPlan.convertByName(planName);

    return (ExecutionPlan2ExecutionPlanID.convert(plan));
  }
}
