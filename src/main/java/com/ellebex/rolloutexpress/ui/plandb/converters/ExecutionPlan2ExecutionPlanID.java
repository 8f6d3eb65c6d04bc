/*
 * Converts an execution plan to its identifier by returning the plan's own ID; a null plan throws
 * NullPointerException.
 */
package com.ellebex.rolloutexpress.ui.plandb.converters;

import com.ellebex.rolloutexpress.ui.Converter;

public class ExecutionPlan2ExecutionPlanID implements Converter {
  public static com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID convert(com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan src) {
    return (src.getID());
  }
}
