package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.event.ROXComponentControlServiceEvent;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXStepAbortEvent;
import com.ellebex.rolloutexpress.event.ROXStepCompleteEvent;
import com.ellebex.rolloutexpress.event.ROXStepCustomStepEvent;
import com.ellebex.rolloutexpress.event.ROXStepFailedEvent;
import com.ellebex.rolloutexpress.event.ROXStepStartEvent;
import com.ellebex.rolloutexpress.event.ROXTaskAbortEvent;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;

/**
 * Interface to handle persistance, event processing and top level step
 * persistence and event processing.
 */
public interface PlanRecorder {

    /**
     * Step-state codes numbered consecutively from 100. A new state should take an unused value so
     * no two states share a code.
     */
    public static final int START_STEP    = 100;

    /**
     * Follows START_STEP by one.
     */
    public static final int COMPLETE_STEP = 101;

    /**
     * Last of the three codes. The next free value is 103.
     */
    public static final int FAILED_STEP = 102;

    //--------------------------------------------------------------
    //                        Public Methods
    //--------------------------------------------------------------

    /**
     * Find a step in the database
     *
     * @param inStepMap the step map of the plan step we are looking for
     * @param inTargetID the target of the step
     * @param inRunLevel the run level
     */
    StepInfo findStep(int inStepMap, TargetID inTargetID, RunLevel inRunLevel)
        throws PlanExecutionException;

    /**
     * Create a top-level step
     *
     * @param inTargetID the target where we are running the step
     * @param inRunLevel the run level
     * @param inStep the step to write to the DB
     * @return The StepInfo that represents the top level step that has
     * just been created.
     */
    StepInfo createStep(TargetID inTargetID, RunLevel inRunLevel,
            ExecStep inStep) throws PersistenceManagerException;

    /**
     * Create a non-top-level step
     *
     * @param inExecStep the step to write to the DB
     * @param inParentStep the parent step
     * @param inMandatoryStep true if this step should never be skipped
     * @return StepInfo the persisted step info
     */
    StepInfo createStep(ExecStep inExecStep, StepInfo inParentStep,
            boolean inMandatoryStep) throws PersistenceManagerException;

    /**
     * Create a non-top-level step
     *
     * @param inExecStep the step to write to the DB
     * @param inParentStep the parent step
     * @param inTargetID Use this targetID instead of the one in the parent StepInfo
     * @return StepInfo the persisted step info
     */
    StepInfo createStep(ExecStep inExecStep, StepInfo inParentStep,
            TargetID inTargetID)
            throws PersistenceManagerException;

    /**
     * Create a StepInfo for a task.
     *
     * @param inTaskInfo the task info object
     * @param inRunLevel the runlevel for this task
     */
    StepInfo createStep(TaskInfo inTaskInfo, ExecutionPlanID inPlanID,
            int inStepType, int inStepMap, TargetID inTargetID,
            RunLevel inRunLevel)
            throws PersistenceManagerException;

    /**
     * For assigned Task info - the StepInfo
     *
     * @param inStepType the step type of the step to create
     * @return StepInfo the StepInfo for this assignedTaskInfo
     */
    StepInfo createStep(int inStepType,
        int inStepMap, StepInfo inParentStep)
        throws PersistenceManagerException;

    /**
     * Create a step start event.
     *
     * @param inStep The StepInfo associated with the event.
     * @param inSubplanIndex The index of the subplan.
     */
    ROXStepStartEvent createSSE(StepInfo inStep, int inSubplanIndex);

    /**
     * Create a step complete event.
     *
     * @param inStep The StepInfo associated with the event.
     * @param inSubplanIndex The index of the subplan.
     */
    ROXStepCompleteEvent createSCE(StepInfo inStep, int inSubplanIndex);

    /**
     * Create a step abort event.
     *
     * @param inStep The StepInfo associated with the event.
     * @param inSubplanIndex The index of the subplan.
     */
    ROXStepAbortEvent createSAE(StepInfo inStep, int inSubplanIndex);

    /**
     * Create a step failed event.
     *
     * @param inStep The StepInfo associated with the event.
     * @param inSubplanIndex The index of the subplan.
     * @param inSeverity The severity of the failure.
     * @param inCmdException The exception that caused the failure.
     */
    ROXStepFailedEvent createSFE(StepInfo inStep, int inSubplanIndex,
            int inSeverity, CommandException inCmdException);

    /**
     * Create a ComponentControlService event.
     *
     * @param inComponentID The ID of the component whose service is to be
     * controlled.
     * @param inControlName The name of the service control to use -- this
     * should be a value from ROXComponentControlServiceEvent.<<datatype>>_NAME
     */
    ROXComponentControlServiceEvent createCCSE(InstalledComponentID inComponentID, String inControlName, boolean inPreflight);

    /**
     * Create a custom step event.
     *
     * @param inEventName The name of the event as declared in the custom step definition.
     * @param inStep The StepInfo associated with the custom step dispatching this event.
     * @param inSubplanIndex The index of the subplan that dispatched this event.
     */
    ROXStepCustomStepEvent createCustomEvent(String inEventName, StepInfo inStep, int inSubplanIndex);

    /**
     * Creates a task abort event.
     */
    ROXTaskAbortEvent createTAE(TargetID inTarget);

    /**
     * Send an event
     *
     * @param inEvent the event we want to send
     */
    void sendEvent(ROXEvent inEvent);

    /**
     * Send an event
     *
     * @param inEvent the event we want to send
     * @param inBlock whether we want to block or not
     */
    void sendEvent(ROXEvent inEvent, boolean inBlock);

    /**
     * saves the description of the status for a target
     *
     * @param inTarget the target whose status has changed
     * @param inStatus the status we want to persist
     * @param inHostName the name of the target's host, for the log
     */
    void setTargetStatus(TargetID inTarget, int inStatus, String inHostName)
            throws PlanExecutionException;

    /**
     * sets / Amends the message for an event
     * @param inEvent The event whose  message should be set
     * @param inMessage The new message
     */
    void setEventMessage(ROXEvent inEvent, String inMessage);

    /**
     * Creates the ExecNativeOutput for the specified task.
     *
     * @param inOutput The ExecNativeOutput to create.
     */
    void saveExecNativeOutput(ExecNativeOutput inOutput)
        throws PersistenceManagerException;

    /**
     * Write out the action step to persistent store, create the step event
     * with the correct target and send it.
     *
     * @param inStep the StepInfo object we want to send
     * @param inRunLevel the runlevel of the step
     * @param inStepState the step-state code: START_STEP, COMPLETE_STEP or FAILED_STEP
     * @param inEx a possible exception in case we are sending a failure
     */
    void sendStep(StepInfo inStep, RunLevel inRunLevel, int inStepState, PlanExecutionException inEx)
        throws PlanExecutionException;

    /**
     * Write out the action step to persistent store, create the step event
     * with the correct target and send it.
     *
     * @param inStep the StepInfo object we want to send
     * @param inRunLevel the runlevel of the step
     * @param inStepState the step-state code: START_STEP, COMPLETE_STEP or FAILED_STEP
     * @param inEx a possible exception in case we are sending a failure
     * @param inSubplanIndex -- The index of the subplan.
     */
    void sendStep(StepInfo  inStep, RunLevel inRunLevel, int inStepState,
                  PlanExecutionException inEx, int inSubplanIndex)
        throws PlanExecutionException;

}
