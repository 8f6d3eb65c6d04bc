package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.MultiStepExecutor;
import com.ellebex.rolloutexpress.executor.PlanAbortException;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.PlanRecorder;
import com.ellebex.rolloutexpress.executor.PlanTimeoutException;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ReturnStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.TryStep;

/**
 * A TryTaskExecutor executes the try, catch and finally steps of a 'try' step.
 */
public class TryTaskExecutor extends TaskExecutor
{
   /**
    * The plan Recorder that was in place before we substituted
    * the TryCatchRecorder, so we can sub it back in.
    */
   private PlanRecorder mOrigRecorder;

   /**
    * The recorder that was substituted for the original
    * Recorder, mOrigRecorder.
    */
   private PlanRecorder mTryCatchRecorder;

   public TryTaskExecutor( Application inApp, TryStep inStep )
   {
      super( inApp, inStep );
   }

   /**
    * Execute steps in a container - used for 'try-catch-finally' steps.
    */
   private void exec( StepInfo inCurrentStep, ExecStep[] inSteps, ROXMessage inGroupMsg,
                      ExecutionState inState, VirtualAgent inVirtualAgent )
          throws PlanExecutionException, InterruptedException
   {
      // A group with no steps runs nothing and leaves the return step as it was.
      if ( inSteps == null )
      {
         return;
      }

      // The group is wrapped in one container step and run as a single-step array from index 0, so
      // its steps report under inGroupMsg.
      ExecStep   theTransientStep = new DynamicContainerStep( inSteps, inGroupMsg );
      ReturnStep theStepInfo = MultiStepExecutor.execMultiSteps( inCurrentStep,
                                                                 new ExecStep[] {theTransientStep},
                                                                 inState, 0, inVirtualAgent,
                                                                 getTaskExecutorFactory(null) );
      // The last group run sets the return step, so finally steps, when present, replace the try
      // or catch result.
      setReturnStep( theStepInfo );
   }


   protected void doTask( StepInfo inCurrentStep, ExecStep inGeneratedStep, ExecutionState inState, VirtualAgent inVirtualAgent )
           throws PlanExecutionException, InterruptedException
   {
      TryStep theStep = (TryStep) inGeneratedStep;

      // Cleared only on abort, timeout or interrupt. Any other outcome, including catch steps that
      // fail with a PlanExecutionException, still runs the finally steps.
      boolean theExecFinallySteps = true;
      try
      {
        // Here we substitute a more serious Recorder wrapper
        // that will intercept StepFailed events.
        //
        substituteRecorder(inState);
        try
        {
            exec( inCurrentStep, theStep.getTrySteps(), new ROXMessage("pe.step.TRY_STEPS"), inState, inVirtualAgent );
        }
        finally
        {
          // Restored in a finally so catch and finally steps, and every exception path, run under
          // the original recorder.
          resetRecorder(inState);
        }

        // Resend any queued events.  This way if no one has
        // handled it, the top level recorder will still
        // handle the event
        sendQueuedEvents();
      }
      catch ( PlanAbortException pae )
      {
         // Abort, timeout and interrupt leave at once: neither catch steps nor finally steps run.
         theExecFinallySteps = false;  // when aborting, don't execute the 'finally' steps

         throw pae;
      }
      catch (PlanTimeoutException pte )
      {
         theExecFinallySteps = false;  // when timing out, don't execute the 'finally' steps

         throw pte;
      }
      catch (InterruptedException iex )
      {
         theExecFinallySteps = false;  // when interrupted, don't execute the 'finally' steps

         throw iex;
      }
      catch (PlanExecutionException pex )
      {
         ExecStep[] theCatchSteps = theStep.getCatchSteps();

         if (theCatchSteps == null)
         {
           // Since this plan has no catch steps
           // let the original recorder know about
           // our Step Failed event
           //
           // The problem is the event will get to the top recorder
           // before we execute our finally steps.
           setHandledBitOnFailedEvents(false);
           // The queued events were resent unhandled just above, so they reach the recorder before
           // the finally steps run; the failure then propagates.
           throw pex;
         }

         // We are executing the catch steps, so mark our
         // Step Failed events as handled before resending them.
         setHandledBitOnFailedEvents(true);

         // If the catch steps themselves throw a PlanExecutionException, it propagates after the
         // finally steps run.
         try
         {
           exec( inCurrentStep, theCatchSteps, new ROXMessage("pe.step.TRY_CATCH"), inState, inVirtualAgent );
         }
         catch ( PlanAbortException pae2 )
         {
           theExecFinallySteps = false;  // when aborting, don't execute the 'finally' steps

           throw pae2;
         }
         catch (PlanTimeoutException pte2)
         {
           theExecFinallySteps = false;  // when timing out, don't execute the 'finally' steps

           throw pte2;
         }
         catch (InterruptedException iex2)
         {
           theExecFinallySteps = false;  // when interrupted, don't execute the 'finally' steps

           throw iex2;
         }
      }
      finally
      {
         if ( theExecFinallySteps )
         {
           exec( inCurrentStep, theStep.getFinallySteps(), new ROXMessage("pe.step.TRY_FINALLY"), inState, inVirtualAgent );
         }
      }
   }

   /**
    * When a "Try" step handles PlanExecutionException thrown by its commands,
    * then mark the corresponding command events as being "handled". This ensures that
    * when the Recorder receives command events that were fired by the Try step,
    * it won't treat those in the same way as a non-Try step.
    * In particular, a non-Try step would cause further processing to be stopped,
    * whereas a Try-step will allow processing to continue.
    *
    * @param inState   The current execution state.
    */
   private void substituteRecorder(ExecutionState inState)
   {
       mOrigRecorder = inState.getPlanRecorder();
       // For non-plan task info the original recorder stays in place, so nothing is queued and the
       // queued-event calls become no-ops.
       mTryCatchRecorder = (inState.getTaskInfo().getIsNonPlanTaskInfo()) ?
                              mOrigRecorder :
                              new TryCatchRecorder(inState, inState.getTaskInfo());
       inState.setPlanRecorder(mTryCatchRecorder);
   }

   /**
    * Reset the plan recorder to the one that was in place before the Try
    * step was executed.
    *
    * @param inState
    */
   private void resetRecorder(ExecutionState inState)
   {
       // Relies on substituteRecorder having run first to set mOrigRecorder.
       inState.setPlanRecorder(mOrigRecorder);
   }

   /**
    * Sets the handled bit on any queued failed events and resends them.
    */
   private void setHandledBitOnFailedEvents(boolean inFlag)
   {
       // Does nothing to events unless a TryCatchRecorder was substituted; sendQueuedEvents
       // applies the same check.
       if ( mTryCatchRecorder instanceof TryCatchRecorder )
       {
         ((TryCatchRecorder) mTryCatchRecorder).setHandledBitOnQueuedEvents(inFlag);
       }
       sendQueuedEvents();
   }

   /**
    * Resends any step failed or success events that were
    * suppressed but stored in the TryCatchRecorder instance.
    */
   private void sendQueuedEvents()
   {
     if ( mTryCatchRecorder instanceof TryCatchRecorder )
     {
       ((TryCatchRecorder) mTryCatchRecorder).sendQueuedEvents();
     }
   }

   /**
    * Provides a pretty printed representation of what this
    * task executor does.  See: TaskExecutor.toString
    */
   public String toString()
   {
     ROXMessage message = new ROXMessage("pe.step.TRY");
     return message.toString();
   }
}
