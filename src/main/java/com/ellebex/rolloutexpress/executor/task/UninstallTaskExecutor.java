package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.MultiStepExecutor;
import com.ellebex.rolloutexpress.executor.PlanExecutionDeploymentWarning;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.UninstallBlock;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBException;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;
import com.ellebex.rolloutexpress.systemmodel.plandb.RepoTarget;
import com.ellebex.rolloutexpress.systemmodel.plandb.ReturnStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.UninstallStep;
import com.ellebex.util.logger.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Executor for UninstallStep objects.
 */
public class UninstallTaskExecutor extends RetargetingTaskExecutorBase
{
  ////////////////////////////////////////////////////////////////////
  //                        Instance Fields                         //
  ////////////////////////////////////////////////////////////////////

  /**
   * The name of the component uninstalled in this step.
   */
  private String      mCompName;

  /**
   * Name of the uninstall block being 'run'.
   */
  private String      mBlockName;

  /**
   * Whether the targeted component is an internal target.
   * 
   */
  private boolean mIsInternalTarget;

  //******************************************************************
  //                        Constructor
  //******************************************************************

  /**
   * Standard Constructor.
   *
   * @param inApp          a fully initialized application
   * @param inStep         the uninstall step to run
   */
  public UninstallTaskExecutor(Application inApp,
                               UninstallStep inStep)
  {
    super(inApp, inStep);
    // The name comes from the targeter's string form and is fixed at construction, so toString
    // reports the same name whichever target is resolved later.
    mCompName = getInstalledCompTargeter(inStep).toString();
    mBlockName = inStep.getBlockName();
  }

  ////////////////////////////////////////////////////////////////////
  //                     Protected Methods                          //
  ////////////////////////////////////////////////////////////////////


  /**
   * Retrieves the targeter for this step
   * @param inStep an Uninstall step
   * @return returns UninstallStep.getTargeter();
   */
  protected InstalledComponentTargeter getInstalledCompTargeter(ExecStep inStep) 
  {
    // The cast assumes every step given to this executor is an UninstallStep; any other ExecStep
    // subtype fails here with a ClassCastException.
    UninstallStep theStep = (UninstallStep)inStep;
    return theStep.getTargeter();
  }

  /**
   * Return an array of RepoTargets corresponding to all the repo objects on which this step should
   * act. The RepoTargets are returned in reverse order.
   * 
   * @param inGeneratedStep an ExecStep. better be an RepoRetargeter
   * @param inState the ExecutionState
   * @return an array of RepoTargets on which this action needs to be performed
   */
  protected RepoTarget[] getRepoComponentTargets(ExecStep inGeneratedStep, ExecutionState inState)
   throws RPCException, PlanExecutionException 
  {
    // Arrays.asList returns a fixed-size list backed by the array, so Collections.reverse works in
    // place without a copy. Targets are acted on in the reverse of the order the base class
    // returns them; for example, [A, B, C] becomes [C, B, A].
    List targets = Arrays.asList(super.getRepoComponentTargets(inGeneratedStep, inState));
    Collections.reverse(targets);
    return (RepoTarget[])targets.toArray(new RepoTarget[targets.size()]);
  }
  

  /**
   * Runs the uninstall block on the targeted installed component.
   * @param inTarget an InstalledTarget object on which uninstalls need to happen
   * @param inVirtualAgent a VirtualAgent object that represents one host while the plan execution 
   * is in progress
   * @param inState the ExecutionState object 
   * @param inGeneratedStep the uninstall step to be executed
   * @param inCurrentStep a StepInfo object
   * @throws PlanExecutionException
   * @throws InterruptedException
   * @throws RPCException
   */
  protected void doRetargetedAction(RepoTarget inTarget, VirtualAgent inVirtualAgent, ExecutionState inState,
                                    ExecStep inGeneratedStep, StepInfo inCurrentStep)  
    throws PlanExecutionException, InterruptedException, RPCException
  {
    UninstallStep theStepToUse = (UninstallStep)inGeneratedStep;

    // The cast relies on retargeting having produced an InstalledTarget for this step.
    InstalledTarget theTarget = (InstalledTarget)inTarget;	// After the retargeting have a installed object
    // This flag is instance state set on each call, and verifyUninstallDependencies reads it
    // later, so it must be assigned before that method runs.
    mIsInternalTarget = theStepToUse.getTargeter().isInternalTarget();	// Returns true if internal component
    InstalledComponent theInstalledComp = theTarget.getInstalledComponent();
	
	RemoveSnapshotStep[] removeSnapshotData = null;
	
    // if it is not an internal target validate component target and collect remove snapshot data
    if (!mIsInternalTarget)
    {
      // Snapshot data is collected before the uninstall runs, because removal at the end needs it.
      // Internal targets skip both the host check and snapshot handling, so removeSnapshotData
      // stays null for them.
      verifyCompTarget(theInstalledComp, inVirtualAgent, "pe.ERR_COMP_UNINST_DIFF_TARGET");
      removeSnapshotData = collectRemoveSnapshotData(inState, this, theInstalledComp);
    }
    
	// Get the Component corresponding to the componentID
	Component theComponent = getComponentByComponentID(theInstalledComp.getComponentID());

	if (Logger.isDebugEnabled(this))
    {
      Logger.debug("Uninstalling comp " + theComponent.getName(), this);
    }
    // get the UninstallBlock
    UninstallBlock uninstallBlock =
    theComponent.resolveUninstallBlock(mBlockName,
                                        theTarget.getCallSpec());
	
	// If the uninstall step asks for a return value and if the UninstallBlock has returns defined as false
	// throw an exception
    if (theStepToUse.getAssignTo() != null && uninstallBlock != null && !uninstallBlock.getReturns())
      throw new PlanExecutionException(
         new ROXMessage("pe.ERR_UNINSTALL_DOES_NOT_RETURN_VALUE",
                        mBlockName, theComponent.getName()));

    // A missing block is reported only here. The return-value check above ignores a null block, so
    // this message is the one that surfaces.
    if (uninstallBlock == null)
    {
      throw new PlanExecutionException(
        new ROXMessage("pe.NAMED_BLOCK_DNE",
                       mBlockName,
                       ExecStep.getStepTypeStringRepresentation(getStepType()),
                       theComponent.getName()));
    }

    // This one caller is shared by both config generators, the dependant cleanup steps and the
    // block's own steps.
    Caller nextCaller =
    theTarget.getCallerForMember(uninstallBlock);

	
    // create config generator
    ConfigGenerator newCG =
      createCGForGivenInstalledComp(inVirtualAgent,
                                    inState,
                                    theStepToUse.getArgs(),
                                    uninstallBlock,
                                    theInstalledComp,
                                    TargetType.CURRENT,
                                    false,//inPasswordSafe
                                    nextCaller);

	
    // create config generator for password safe args, if required
    ConfigGenerator passwdSafeCG = null;
    // A password-safe generator is built only when the state already has one. Otherwise
    // passwdSafeCG stays null and is passed downstream as null.
    if (inState.getCurrPasswdSafeConfigGenerator() != null)
    {
      // The arguments come from a password-safe copy of the step generated from the state, not
      // from theStepToUse.
      passwdSafeCG = createCGForGivenInstalledComp(inVirtualAgent,
                                                   inState,
					           ((UninstallStep)generateStepPasswdSafe(inState)).getArgs(),
                                                   uninstallBlock,
                                                   theInstalledComp,
                                                   TargetType.CURRENT,
                                                   true,
                                                   nextCaller);
    }

	
    // Cleanup steps and the dependency check run before the block's own exec steps, so a failed
    // check throws before any uninstall step runs.
    verifyUninstallDependencies(theInstalledComp,
                                inState,
                                uninstallBlock,
                                inCurrentStep,
                                inVirtualAgent,
                                newCG,
                                passwdSafeCG,
                                nextCaller);
	
	// Get Exec steps of this Uninstall Block
    ExecStep[] ownUninstallSteps = uninstallBlock.getExecSteps();

	// Call MultiStepExecutor's static method to execute
	// uninstall in current component block
    ReturnStep returnStep =
      MultiStepExecutor.execMultiStepsInCurrentComponent(inCurrentStep,
                                                         ownUninstallSteps,
                                                         inState,
                                                         0,
                                                         inVirtualAgent,
                                                         getTaskExecutorFactory(null),
                                                         theInstalledComp,
                                                         newCG,
                                                         passwdSafeCG,
                                                         nextCaller);

	// At this point the uninstall of this component has gone through successfully
	
	// process the return step
    processReturnStep(theStepToUse, returnStep, inState);

	
    // if it is not an internal target mark the component and remove its snapshots
    if (!mIsInternalTarget)
    {
      // mark the component as uninstalled on the virtual agent
      inVirtualAgent.markComponentUninstalled(theInstalledComp,
                                              inState.getCaller(),
                                              inState); // this is an internal call

      // Remove the snapshot after the component has been uninstalled.
      try
      {
        // Snapshot removal runs only after the component is marked uninstalled, and only when it
        // has an ID and snapshot data was collected.
        if (theInstalledComp.getID() != null)
        {
          if (removeSnapshotData != null)
            removeSnapshot(inCurrentStep, inState, 0,  inVirtualAgent, theInstalledComp, removeSnapshotData);
        }
      }
      catch (PersistenceManagerException pme)
      {
        // The component is already uninstalled and marked at this point, so a persistence failure
        // is raised as a deployment warning rather than a plan error.
        throw new PlanExecutionDeploymentWarning(new ROXMessage("pe.ERR_REMOVE_SNAPSHOT"), pme);
      }
    }
  }

  /**
   * Runs the block's dependant cleanup steps. For non-internal targets it then asks the install DB
   * whether the component may be uninstalled in the currently targeted plan context. Both DB
   * exception types are wrapped in PlanExecutionException.
   */
  private void verifyUninstallDependencies(InstalledComponent inInstalledComp,
                                           ExecutionState inState,
                                           UninstallBlock inUninstallBlock,
                                           StepInfo inCurInfo,
                                           VirtualAgent inVA,
                                           ConfigGenerator inCG,
                                           ConfigGenerator inPasswdCG,
                                           Caller inNewCaller)
    throws PlanExecutionException, RPCException, InterruptedException
  {
    ExecStep[] dependantCleanupSteps =
    inUninstallBlock.getDependantCleanupSteps();

    // The returned step is ignored. Cleanup steps start at index 0 and use the same config
    // generators and caller as the main block.
    MultiStepExecutor.execMultiStepsInCurrentComponent(inCurInfo,
                                                       dependantCleanupSteps,
                                                       inState,
                                                       0,
                                                       inVA,
                                                       getTaskExecutorFactory(null),
                                                       inInstalledComp,
                                                       inCG,
                                                       inPasswdCG,
                                                       inNewCaller);

    // check if the components in the current install doc object have
    // any dependencies on any components that are being uninstalled as
    // part of the curr active plan and throw exception if so
    if (!mIsInternalTarget)
      {
	try
	  {
	    inState.getTaskInfo().getInstallDBContext().canUninstallComponent(inInstalledComp,
									      inState.getCurrPlanTargetedCtx(),
									      inState.getCaller());
	  }
	catch (PersistenceManagerException ex)
	  {
	    throw new PlanExecutionException(ex);
	  }
	catch (InstallDBException ex)
	  {
	    throw new PlanExecutionException(ex);
	  }
      }
  }
  
  ////////////////////////////////////////////////////////////////////
  //                      Public Methods                            //
  ////////////////////////////////////////////////////////////////////

  /**
   * The standard toString method.
   * @return an indication of the command
   */
  public String toString()
  {
    // The message is built from the component and block names captured at construction.
    return new ROXMessage("pe.step.UNINSTALL", mCompName, mBlockName).toString();
  }
}
