package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.executor.task.TaskExecutor;
import com.ellebex.rolloutexpress.executor.task.TaskExecutorFactory;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ReturnStep;
import com.ellebex.util.logger.Logger;

/**
 * Executes a sequence of steps. Each step is delegated to a TaskExecutor
 * using a kind of Command-like pattern, in which the steps tell the task
 * executor how.  The TaskExecutor doesn't tell the steps how.
 *
 */

public class MultiStepExecutor implements PlanExecutorMessages
{

   //Logger category for this class.
   private static final String LOGGER_CATEGORY = MultiStepExecutor.class.getName();


   /**
    * Pushes the component and caller for the duration of the steps and always pops them in the
    * finally block, even when a step throws or the thread is interrupted. A null config generator
    * argument keeps the current one in place instead of switching.
    */
   public static ReturnStep execMultiStepsInCurrentComponent(StepInfo inStepInfo, ExecStep[] inExecSteps,
                                                             ExecutionState inExecState, int inStepPointer,
                                                             VirtualAgent inVirtualAgent,
                                                             TaskExecutorFactory inFactory,
                                                             InstalledComponent inInstalledComponent,
                                                             ConfigGenerator inNewCG, ConfigGenerator inPasswdSafeCG,
                                                             Caller inNextCaller)
     throws InterruptedException, PlanExecutionException
   {
      //we are going to try to execute the steps of the current component.
      inExecState.pushInstalledCompAndCaller(inInstalledComponent, inNextCaller);

      //pushing and popping the same config generator is a waste of cycles
      //easier to just switch from one to the other and then switch back
      //once the operation is complete

      ConfigGenerator oldCG = null;
      ConfigGenerator oldPasswdSafeCG = null;
      // Remember the previous generator only when switching, so the finally block restores exactly
      // what was replaced. A null argument leaves the current generator in effect for the steps.
      if (inNewCG != null)
      {
         oldCG = inExecState.getCurrConfigGenerator();
         inExecState.setCurrConfigGenerator(inNewCG);
      }
      if (inPasswdSafeCG != null)
      {
         oldPasswdSafeCG = inExecState.getCurrPasswdSafeConfigGenerator();
         inExecState.setCurrPasswdSafeConfigGenerator(inPasswdSafeCG);
      }
      try
      {
        return execMultiSteps(inStepInfo, inExecSteps, inExecState, inStepPointer, inVirtualAgent, inFactory);
      }
      finally
      {
         // The pop must pair with the push above, or the state stays at this component after an
         // exception.
         inExecState.popInstalledCompAndCaller();
         if (inNewCG != null)
         {
            inExecState.setCurrConfigGenerator(oldCG);
         }
         if (inPasswdSafeCG != null)
         {
            inExecState.setCurrPasswdSafeConfigGenerator(oldPasswdSafeCG);
         }
      }
   }

  /**
   * Executes the steps with the target host temporarily switched to the
   * given host and the config generators scoped to the given variables.
   */
  public static ReturnStep execMultiStepsOnNewTarget(StepInfo inStepInfo, ExecStep[] inExecSteps,
                                                     ExecutionState inExecState, int inStepPointer,
                                                     VirtualAgent inVirtualAgent, TaskExecutorFactory inFactory,
                                                     Host inNewCurrentHost, VariableSettingsSource inVarScope)
     throws InterruptedException, PlanExecutionException,
            ConfigGenException
  {
     // The target host, the config generator and the password-safe generator are all changed on
     // shared state. The finally block puts back all three, so callers see their own target and
     // scope again once the steps return or fail.
     PlanTargetedConfigContext planCtx = inExecState.getCurrPlanTargetedCtx();
     Host oldCurHost = planCtx.getTargetHost();
     if (Logger.isDebugEnabled(LOGGER_CATEGORY))
        Logger.debug("Setting targetHost to " + inNewCurrentHost.getName(), LOGGER_CATEGORY);
     ConfigGenerator oldCG = inExecState.getCurrConfigGenerator();
     ConfigGenerator oldPasswdSafeCG = inExecState.getCurrPasswdSafeConfigGenerator();

     try
     {
       planCtx.setTargetHost(inNewCurrentHost);
       // Both new generators are derived from the current ones, so the variable scope nests inside
       // whatever scope the caller had.
       inExecState.setCurrConfigGenerator(oldCG.newUnresVarScope(inVarScope));
       inExecState.setCurrPasswdSafeConfigGenerator(oldPasswdSafeCG.newUnresVarScope(inVarScope));
       return execMultiSteps(inStepInfo, inExecSteps, inExecState, inStepPointer, inVirtualAgent, inFactory);
     }
     finally
     {
        inExecState.setCurrConfigGenerator(oldCG);
        inExecState.setCurrPasswdSafeConfigGenerator(oldPasswdSafeCG);
        planCtx.setTargetHost(oldCurHost);
     }
  }

  public static ReturnStep execMultiSteps(StepInfo inStepInfo, ExecStep[] inExecSteps, ExecutionState inExecState, int inStepPointer,
              VirtualAgent inVirtualAgent,
               TaskExecutorFactory inFactory)
      throws InterruptedException,
      PlanExecutionException
  {
    // Stays null unless a task reports a return step or a ReturnStep is executed. A null step
    // array executes nothing and returns null.
    ReturnStep returnStep=null;
    StepInfo newStep;

    if (inExecSteps != null) {
      if (Logger.isDebugEnabled(LOGGER_CATEGORY))
      {
        Logger.debug("In " + inVirtualAgent.getRunLevel()
                     + ", MSE given the following " + inExecSteps.length + " step(s) to execute:", LOGGER_CATEGORY);
        for (int i=0; i<inExecSteps.length; i++)
        {
          Logger.debug(inExecSteps[i].toString(), LOGGER_CATEGORY);
        }
      }
      // The loop counter only caps the number of passes at the steps remaining from inStepPointer.
      // The step actually read is the one at inStepPointer, which advances once per pass.
      for (int stepPointer = inStepPointer; stepPointer < inExecSteps.length; stepPointer++)
      {
        ExecStep currentStep = inExecSteps[inStepPointer];

        if (Logger.isDebugEnabled(LOGGER_CATEGORY))
        {
          Logger.debug("MSE now executing " + inExecSteps[inStepPointer], LOGGER_CATEGORY);
        }

        // Runs before each step is mapped or dispatched.
        inExecState.getPER().performTestflow();


        // If a mappable child step is found, its step map will be set to the
        // parent's next substep counter.

        if ((null != inStepInfo) && (ExecStep.THIS_STEP_DOES_NOT_EXIST==currentStep.getStepMap()) && inStepInfo.getChildrenMappable())
        {
          // Only steps whose map is still -1 get a counter, so a step keeps the map it got on an
          // earlier pass.
          currentStep.setStepMap(inStepInfo.assignSubstepCounter());
          if (Logger.isDebugEnabled(LOGGER_CATEGORY))
          {
            Logger.debug("Current step is a mappable child step and is assigned step map: " + currentStep.getStepMap(), LOGGER_CATEGORY);
          }
        }


        // Look for cached StepInfo for the current step.
        // The RunLevel and target ID are also used to
        // create the lookup key for the StepInfo.
        newStep = inExecState.getPlanRecorder().findStep(currentStep.getStepMap(), inVirtualAgent.getTargetID(), inVirtualAgent.getRunLevel());
        if (Logger.isDebugEnabled(LOGGER_CATEGORY))
        {
          Logger.debug("MSE has tried to search for the current StepInfo in the existing steps from the compiler and found: " + newStep, LOGGER_CATEGORY);
        }

        // Dispatch the new step to a task executor.
        // In addition to the current ExecutionState, a reference to
        // the parent step is passed along with the step info found above.
        // Either of them may be null.
        TaskExecutor theTask = dispatchStep(currentStep, inExecState, inFactory,
                inVirtualAgent,inStepInfo, newStep);
        // A return step reported by the task is kept. If the step itself is a ReturnStep, that
        // step replaces it.
        if (theTask.getReturnStep() != null)
        {
          returnStep = theTask.getReturnStep();
        }

        if (currentStep instanceof ReturnStep)
        {
          returnStep = (ReturnStep)currentStep;
        }
        inStepPointer++;
        // Stop at the first return step; the remaining steps are not executed.
        if (returnStep != null)
        {
          break;
        }
      }
    }
    return returnStep;
  }

  /**
   * Helper method to actually instantiate a task executor to perform the current step
   * and then do the dispatching associated with the step.
   *
   */
  private static TaskExecutor dispatchStep(ExecStep inStep, ExecutionState inExecState,
                              TaskExecutorFactory inTEFactory, VirtualAgent inVirtualAgent,
                              StepInfo inParentStep, StepInfo inCurrentStep)
    throws PlanExecutionException
  {
    // TaskExecutor is responsible for taking the step and executing it.
    TaskExecutor theTask = inTEFactory.getTaskExecutor(
      inExecState.getApp(), inStep);

    if (Logger.isDebugEnabled(LOGGER_CATEGORY))
    {
      Logger.debug("Dispatching step " + inStep +
                   " with current StepInfo:\n" +
                   inCurrentStep + "\nas child of:\n" + inParentStep, LOGGER_CATEGORY);
    }
    
    // The task is returned after execute so the caller can read any return step it produced.
    theTask.execute(inExecState, inVirtualAgent, inParentStep, inCurrentStep);
    return theTask;
  }
}
