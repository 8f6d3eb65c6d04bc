package com.sun.n1.sps.model.executor;

import com.sun.n1.sps.model.plan.ExecutionPlanID;
import com.sun.n1.sps.model.user.UserID;

import java.util.Date;

/**
 * Holds the basic input data for running a plan.
 *
 */
public interface TaskInfo {
    /**
     * @return The unique identifier for the task.
     */
    TaskID getTaskID();

  /**
   * @return The owning user for the task.
   */
  UserID getTaskOwner();

    /**
     * @return The timeout (in seconds) for the whole plan.
     */
    int getPlanTimeoutSecs();

    /**
     * @return The timeout (in seconds) for native calls in the plan.
     */
    int getNativeCallTimeoutSecs();

    /**
     * @return Whether detailed preflight was performed or not.
     */
    boolean getDetailedPreflight();

    /**
     * @return The maximum number of steps that can be executed in parallel.
     */
    int getPlanThrottle();

    /**
     * @return The plan that was executed.
     */
    ExecutionPlanID getPlanID();

    /**
     * @return The start of the task.
     */
    Date getTaskStart();

    /**
     * @return The end of the task.
     */
    Date getTaskComplete();

    /**
     * @return Whether the task was aborted.
     */
    boolean getTaskWasAborted();

    /**
     * @return The sub plan inputs.
     */
    SubplanInfo[] getSubplanInfos();

    /**
     * @return The status of targets at this point in time.
     */
    TargetStatus[] getAllTargetsStatus();

    /**
     * @return The run level, telling whether this is a preflight or an actual run.
     */
    RunLevel getRunLevel();

    /**
     * @return True, if and only if a preflight failed.
     */
    boolean getPreflightFailed();


    /**
     * @return true, if and only if an abort has been requested.
     */
    boolean getAbortRequested();

    /**
     * @return overall status of the task
     */
    TaskStatus getTaskStatus();

    /**
     * Returns a string which can be used when this object is presented to a user.
     *
     * @return The string.
     */
    String getDescription();



}
