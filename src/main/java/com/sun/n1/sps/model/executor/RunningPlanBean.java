package com.sun.n1.sps.model.executor;

import com.sun.n1.sps.model.plan.ExecutionPlanID;

import java.util.Date;

/**
 * Bean Wrapper for a running plan.
 *
 */
public interface RunningPlanBean {

    /**
     * @return TaskID.
     */
    TaskID getTaskID();

    /**
     * @return the plan task info.
     */
    TaskInfo getTaskInfo();

    /**
     * @return true if is a preflight.
     */
    boolean getIsPreflight();
    
    /**
     * @return the plan id.
     */
    ExecutionPlanID getExecutionPlanID();

    /**
     * @return plan running state or final execution state.
     */
    TaskStatus getTaskStatus();
    
    /**
     * @return plan start date or null if not started.
     */
    Date getStartDate();
    
    /**
     * @return plan complete date or null if not complete.
     */
    Date getCompleteDate();

    /**
     * @return true if plan is running or preflight running.
     */
    boolean getIsRunning();

    /**
     * @return Name of running plan
     */
    String getName();

    /**
     * @return Description of running plan
     */
    String getDescription();
}
