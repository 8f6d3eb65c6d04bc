package com.sun.n1.sps.model.executor;

import com.sun.n1.sps.model.component.ComponentID;
import com.sun.n1.sps.model.component.GeneratedVariableSettingsID;
import com.sun.n1.sps.model.host.HostID;
import com.sun.n1.sps.model.plan.ExecutionPlanID;

/**
 * Holds the basic input data for running the subplan.
 *
 */
public interface SubplanInfo {
    /**
     * @return The unique identifier for the task.
     */
    TaskID getTaskID();

    /**
     * @return The targets.
     */
    Target[] getTargets();

    /**
     * @return The hosts that should be matched to perspectives in the plan.
     */
    HostID[] getInitialHostIDs();

    /**
     * @return The components that should be matched to perspectives in the plan.
     */
    ComponentID[] getComponentIDs();

  /**
   * @return The generated variable settings IDs of the subplan.
   */
  GeneratedVariableSettingsID[] getGeneratedVariableSettingsIDs();

    /**
   * Returns the subplan ID.
   *
   * @return The subplan ID
   */
    ExecutionPlanID getSubplanID();

    /**
   * Get the name of the subplan.
   *
   * @return The name of the subplan
   */
    String getSubplanName();

    /**
   * Returns the subplan index.
   *
   * @return The subplan index
   */
    int getSubplanIndex();
}
