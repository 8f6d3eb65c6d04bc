/*
 * Implements PlanRecorder as an event-only recorder that keeps no state besides the
 * NotificationManager handed to its constructor. Step lookup and creation calls ignore their
 * arguments and hand back fresh StepInfo objects, the event factory methods return null, and the
 * output and status methods do nothing. Only sendEvent and sendStep do work: sendStep turns a step
 * constant into a ROXStepEvent and routes it through sendEvent to the NotificationManager.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.event.ROXComponentControlServiceEvent;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXStepAbortEvent;
import com.ellebex.rolloutexpress.event.ROXStepCompleteEvent;
import com.ellebex.rolloutexpress.event.ROXStepCustomStepEvent;
import com.ellebex.rolloutexpress.event.ROXStepEvent;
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
 * PlanRecorder that only sends events to the NotificationManager
 * and never records anything.  The find and create methods
 * always return an empty StepInfo.
 *
 */
public class EventSenderPlanRecorder implements PlanRecorder {

    /**
     * The NotificationManager that is used to send the events.
     */
    protected NotificationManager  mNotMgr;

    /**
     * Constructor that sets up the NotificationManager.
     */
    public EventSenderPlanRecorder(NotificationManager inNotMgr) {
        // The manager is stored as given; it is first used when an event is sent, so a null here
        // surfaces only at sendEvent.
        mNotMgr = inNotMgr;
    }

    /**
     * Always returns a StepInfo that references nothing.
     */
    public StepInfo findStep(int inStepMap, TargetID inTargetID, RunLevel inRunLevel)
        throws PlanExecutionException {
        return new StepInfo();
    }

    /**
     * Each createStep overload ignores all its arguments and builds a new StepInfo per call, so
     * nothing is stored and the declared PersistenceManagerException is never raised from here.
     */
    public StepInfo createStep(TargetID inTargetID, RunLevel inRunLevel, ExecStep inStep)
        throws PersistenceManagerException {
        return new StepInfo();
    }

    public StepInfo createStep(ExecStep inStep, StepInfo inParentInfo,
                               boolean fMandatory) throws PersistenceManagerException {
        return new StepInfo();
    }

    public StepInfo createStep(ExecStep inStep, StepInfo inParentInfo,
                               TargetID inTargetID) throws PersistenceManagerException {
        return new StepInfo();
    }

    public StepInfo createStep(TaskInfo inTaskInfo, ExecutionPlanID inPlanID,
                               int inStepType, int inMap, TargetID inTargetID,
                               RunLevel inRunLevel) throws PersistenceManagerException {
        return new StepInfo();
    }

    public StepInfo createStep(int inStepType, int inStepMap, StepInfo inParentStepInfo)
        throws PersistenceManagerException {
        return new StepInfo();
    }

    /**
     * Each create...Event factory returns null instead of building an event; the only events this
     * recorder builds come from sendStep through the ROXStepEvent factories.
     */
    public ROXStepStartEvent createSSE(StepInfo inStepInfo, int inSubplanIndex) {
        return null;
    }

    public ROXStepCompleteEvent createSCE(StepInfo inStepInfo, int inSubplanIndex) {
        return null;
    }

    public ROXStepAbortEvent createSAE(StepInfo inStepInfo, int inSubplanIndex) {
        return null;
    }

    public ROXStepFailedEvent createSFE(StepInfo inStepInfo, int inSubplanIndex,
                                        int failureType, CommandException inEx) {
        return null;
    }

    public ROXTaskAbortEvent createTAE(TargetID inTargetID) {
        return null;
    }

    public ROXComponentControlServiceEvent createCCSE(InstalledComponentID inInstalledCID,
                                                      String inCallName,
                                                      boolean fPreflight) {
        return null;
    }

    public ROXStepCustomStepEvent createCustomEvent(String inMessage,
                                                    StepInfo inStepInfo,
                                                    int inSubplanIndex) {
        return null;
    }

    public void setEventMessage(ROXEvent inEvent, String inMessage) {
        // do nothing! no additional messaging needed!
    }

    public void setTargetStatus(TargetID inTargetID, int inStatus, String inHostName)
        throws PlanExecutionException {
        // do nothing! no persistence happening!
    }

    /**
     * Defaults to synchronous delivery, so the caller waits on notifyAndWait before continuing.
     */
    public void sendEvent(ROXEvent inEvent) {
        sendEvent(inEvent, true);
    }

    /**
     * True routes the event to notifyAndWait and false to notify; for example, sendEvent(e, false)
     * hands e to notify.
     */
    public void sendEvent(ROXEvent inEvent, boolean inSynchronous) {
        if (inSynchronous) {
            mNotMgr.notifyAndWait(inEvent);
        } else {
            mNotMgr.notify(inEvent);
        }
    }

    public void saveExecNativeOutput(ExecNativeOutput inOutput)
        throws PersistenceManagerException {
        // do nothing! no persistence to be had!
    }

    /**
     * Sends the event for the particular step on the particular run level.
     */
    public void sendStep(StepInfo inStepInfo, RunLevel inRunLevel, int inWhichStep,
                         PlanExecutionException inFailedEx) throws PlanExecutionException {
        // Delegates with subplan index 0, so events sent through this overload are tagged as
        // belonging to the first subplan.
        sendStep(inStepInfo, inRunLevel, inWhichStep, inFailedEx, 0);
    }

    /**
     * Sends the event for the particular step on the particular run level.
     */
    public void sendStep(StepInfo inStepInfo, RunLevel inRunLevel, int inWhichStep,
                         PlanExecutionException inFailedEx, int inSubplanIndex)
        throws PlanExecutionException {
        ROXStepEvent event = null;

        // Maps the step constant to a factory; for example, COMPLETE_STEP with index 2 yields
        // ROXStepEvent.complete(inStepInfo, 2).
        switch (inWhichStep) {
        case PlanRecorder.START_STEP:
            event = ROXStepEvent.start(inStepInfo, inSubplanIndex);
            break;
        case PlanRecorder.COMPLETE_STEP:
            event = ROXStepEvent.complete(inStepInfo, inSubplanIndex);
            break;
        // The failure case is the only one that reads inFailedEx, and it always passes
        // ROXEvent.ERROR as the event level.
        case PlanRecorder.FAILED_STEP:
            event = ROXStepEvent.failed(ROXEvent.ERROR,
                                        inStepInfo,
                                        inFailedEx,
                                        inSubplanIndex);
            break;
        default:
            break;
        }


        // The built event goes through the one-argument sendEvent, so every step event is
        // delivered synchronously.
        sendEvent(event);
    }
}
