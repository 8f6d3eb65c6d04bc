package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.event.ROXComponentControlServiceEvent;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXStepAbortEvent;
import com.ellebex.rolloutexpress.event.ROXStepCompleteEvent;
import com.ellebex.rolloutexpress.event.ROXStepCustomStepEvent;
import com.ellebex.rolloutexpress.event.ROXStepEvent;
import com.ellebex.rolloutexpress.event.ROXStepFailedEvent;
import com.ellebex.rolloutexpress.event.ROXStepStartEvent;
import com.ellebex.rolloutexpress.event.ROXTaskAbortEvent;
import com.ellebex.rolloutexpress.event.ROXTaskEvent;
import com.ellebex.rolloutexpress.event.TargetStatus;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.util.logger.Logger;

/**
 * This class is a basic implementation of <code>EventSenderPlanRecorder</code>.
 * All methods are passthru's to the proper updater class.
 *
 */
public class BasicPlanRecorder extends EventSenderPlanRecorder {
    
  /**
   * A reference to the <code>TaskInfo</code> which is used to record 
   * persistent data.
   */
  private TaskInfo mTaskInfo;
  
  /** 
   * A reference to the <code>ExecutionState</code> which is being used
   * by the plan executor.
   */
  private ExecutionState mExecState;
    
  /**
   * Creates a <code>BasicPlanRecorder</code>.
   * 
   * @param inState the <code>ExecutionState</code> from which to get
   *        additional state information.  The notification manager is
   *        obtained from this.
   * @param inTaskInfo the <code>TaskInfo</code> to which persistent
   *        state is recorded.
   */
  public BasicPlanRecorder(ExecutionState inState, TaskInfo inTaskInfo) {
    // Events sent by the base class go through the same notification manager that sendEvent uses.
    super(inState.getNotificationManager());
    mExecState = inState;
    mTaskInfo = inTaskInfo;
  }
  
  
  /**
   * Looks up a step in the task info.
   */
  public StepInfo findStep(int inStepMap,
						   TargetID inTargetID,
						   RunLevel inRunLevel)
	throws PlanExecutionException {
	  
	return mTaskInfo.findStep(inStepMap, inTargetID, inRunLevel);
	
  }
  
  /**
   * Creates a new step in the current subplan.
   *
   */
  public StepInfo createStep(
      TargetID inTargetID,
      RunLevel inRunLevel,
      ExecStep inStep)
  throws PersistenceManagerException {
    // Uses the current compiled subplan's plan ID, so a subplan must already be compiled in the
    // execution state before this is called.
    return StepInfo.createStep(mTaskInfo,
        mExecState.getCompiledSubplan().getSubplanPlanID(),
        inStep, inTargetID, inRunLevel);
  }


  /**
   * Creates a step under the given parent step.
   */  
  public StepInfo createStep(ExecStep inStep,
                             StepInfo inParentInfo,
                             boolean fMandatory)
    throws PersistenceManagerException {
    return StepInfo.createStep(inStep, inParentInfo, fMandatory);
  }
  
  
  /**
   * Creates a custom StepInfo
   */
  public StepInfo createStep(ExecStep inStep,
                             StepInfo inParentInfo,
                             TargetID inTargetID)
    throws PersistenceManagerException {
    return StepInfo.createStep(inStep, inParentInfo, inTargetID);
  }


  
  /**
   * Creates Service StepInfo
   */
  public StepInfo createStep(TaskInfo inTaskInfo,
                             ExecutionPlanID inPlanID,
                             int inStepType, 
                             int inMap,
                             TargetID inTargetID,
                             RunLevel inRunLevel)
    throws PersistenceManagerException {
    // The task info and plan ID are taken from the arguments, not from this recorder's own state.
    return StepInfo.createStep(inTaskInfo,
			                   inPlanID, 
			                   inStepType,
			                   inMap,
			                   inTargetID,
			                   inRunLevel);
  }
  
  
  /**
   * Creates a StepInfo under the given parent step.
   */
  public StepInfo createStep(
                             int inStepType,
                             int inStepMap,
                             StepInfo inParentStepInfo)
    throws PersistenceManagerException {

    return StepInfo.createStep(inStepType, inStepMap, inParentStepInfo);
  }
  
  
  /**
   * Creates a <code>ROXStepStartEvent</code> for strategy
   */
  public ROXStepStartEvent createSSE(StepInfo inStepInfo,
                                     int inSubplanIndex) {
    return (ROXStepEvent.start(inStepInfo,
                               inSubplanIndex));
  }
  
  
  /**
   * Creates a ROXStepCompleteEvent for strategy
   */
  public ROXStepCompleteEvent createSCE(StepInfo inStepInfo,
                                        int inSubplanIndex) {
    return (ROXStepEvent.complete(inStepInfo,
                                  inSubplanIndex));
  }
  

  /**
   * Creates a ROXStepAbortEvent for strategy
   */
  public ROXStepAbortEvent createSAE(StepInfo inStepInfo,
                                     int inSubplanIndex) {
    return (ROXStepEvent.abort(inStepInfo,
                               inSubplanIndex));
  }


  /**
   * A ROXStepFailedEvent is created and returned
   */
  public ROXStepFailedEvent createSFE(StepInfo inStepInfo,
                                      int inSubplanIndex,
                                      int inFailureType,
                                      CommandException inEx) {
    return (ROXStepEvent.failed(inFailureType,
                           inStepInfo,
                           inEx,
                           inSubplanIndex));
  }
  

  /**
   * A ROXTaskAbortEvent is created and returned
   */
  public ROXTaskAbortEvent createTAE(TargetID inTargetID) {
    // The abort is marked as preflight only when the execution state's current run level is
    // PREFLIGHT.
    return (ROXTaskEvent.abort(mExecState.getTaskID(),
                          mExecState.getCompiledSubplan().getSubplanPlanID(),
                          inTargetID,
                          mExecState.getRunLevel().equals(RunLevel.PREFLIGHT)));
  }
  
  
  /**
   * A ROXComponentControlServiceEvent is created and returned
   */
  public ROXComponentControlServiceEvent createCCSE(InstalledComponentID inInstalledCID,
                                            String inCallName,
                                            boolean fPreflight) {
    return ROXComponentControlServiceEvent.controlService(inInstalledCID,
                                   inCallName, fPreflight);
  }

  
  /**
   * A ROXStepCustomStepEvent is created and returned
   */
  public ROXStepCustomStepEvent createCustomEvent(String inMessage,
                                                  StepInfo inStepInfo,
                                                  int inSubplanIndex) {
    return ROXStepEvent.customStep(inMessage,
                         inStepInfo,
                         inSubplanIndex);
  }

  
  /**
   * setEventMessage sets the message on the passed <code>ROXEvent</code>
   * to inMessage parameter.
   */
  public void setEventMessage(ROXEvent inEvent,
                              String inMessage) {
    inEvent.setMessage(inMessage);
  }
  
  /**
   * Sets the status of a target on the execution state's task info.
   */
  public void setTargetStatus(TargetID inTargetID,
                              int inStatus,
                              String inHostName)
  throws PlanExecutionException {
    
    // only set status for status 2 or when the task's run level is the current one
    if ( inStatus == TargetStatus.FAILURE || 
         mTaskInfo.getRunLevel().equals(mExecState.getRunLevel()) ) {
      // The check stops the message string from being built when debug is off.
      if ( Logger.isDebugEnabled(this) ) {
        Logger.debug("setting host " + inHostName + " status to: " + inStatus,
                   this);
      }
      mExecState.getTaskInfo().setTargetStatusKeepFailure(inTargetID, inStatus);
    }
  }
  
  /**
   * A <code>ROXEvent</code> is sent from this object
   */
  public void sendEvent(ROXEvent inEvent) {
    sendEvent(inEvent, false);
  }
  
  /**
   * A synchronous <code>ROXEvent</code> is sent from this object
   * depending on the inSynchronous parameter
   */
  public void sendEvent(ROXEvent inEvent, boolean inSynchronous) {
    // A synchronous send waits on notifyAndWait; otherwise notify is called and this returns
    // without waiting.
    if (inSynchronous) {
      mExecState.getNotificationManager().notifyAndWait(inEvent);
    } else {
      mExecState.getNotificationManager().notify(inEvent);
    }
  }


  /**
   * Saves native command output
   */
  public void saveExecNativeOutput(ExecNativeOutput inOutput)
    throws PersistenceManagerException {
    // If save throws, the debug message is not logged.
    inOutput.save();
    
    if (Logger.isDebugEnabled(this)) 
      Logger.debug("Saving output:"+inOutput,this);
  }

}
