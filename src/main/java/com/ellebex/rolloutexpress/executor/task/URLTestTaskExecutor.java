/*
 * Checks a URL for a plan step by asking the virtual agent to fetch it and look for a pattern,
 * with a delay and timeout taken from the step. doTask reads the URL, pattern, delay and timeout
 * from the generated step. It also takes a second step from generateStepPasswdSafe, whose URL is
 * passed to the agent alongside the real one and is the only URL written to logs and error
 * messages. A pattern mismatch and an access failure are each logged and rethrown as a
 * PlanExecutionException with its own message key.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.command.exceptions.PatternMismatchException;
import com.ellebex.rolloutexpress.command.exceptions.URLAccessException;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.URLTestStep;
import com.ellebex.util.logger.Logger;

/**
 * A URLTestTaskExecutor is used to access the url designated
 * in the associated URLTestStep.
 */
public class URLTestTaskExecutor extends TaskExecutor
{
   public URLTestTaskExecutor( Application inApp, URLTestStep inStep )
   {
      super( inApp, inStep );
   }

   protected void doTask( StepInfo inCurrentStep, ExecStep inGeneratedStep,
                          ExecutionState inState, VirtualAgent inVirtualAgent )
       throws PlanExecutionException, RPCException
   {
      URLTestStep theStepToUse = (URLTestStep) inGeneratedStep;
      // Only this step's URL, never theURL, appears in the log lines and exceptions below; the
      // agent receives both.
      URLTestStep theSafeStep = (URLTestStep) generateStepPasswdSafe(inState);

      String theURL = theStepToUse.getURL();
      String theSafeURL = theSafeStep.getURL();

      // Delay and timeout are in seconds as read from the step and go to the agent unchanged.
      int theDelaySecs = theStepToUse.getDelaySecs();
      int theTimeoutSecs = theStepToUse.getTimeoutSecs();
      String thePattern = theStepToUse.getPattern();

      try
      {
         inVirtualAgent.checkURL(
             theURL, theSafeURL, thePattern,
             theDelaySecs, theTimeoutSecs
         );
      }
      catch (PatternMismatchException ex)
      {
         if (Logger.isErrorEnabled(  this  ))
         {
            Logger.error( "No pattern " + thePattern + " found at url " + theSafeURL,
                          ex,  this  );
         }

         // The pattern and the safe URL fill the message's two arguments, in that order.
         throw new PlanExecutionException(
            "pe.ERR_URL_PATTERN_MATCH", ex,
            new Object[] {thePattern, theSafeURL}
         );
      }
      catch (URLAccessException ex)
      {
         if (Logger.isErrorEnabled(  this  ))
         {
            Logger.error(
                "Error accessing url " + theSafeURL,
                ex,  this  );
         }
         // Access failures carry only the safe URL as the message argument.
         throw new PlanExecutionException( "pe.ERR_URL_ACCESS", ex, theSafeURL );
      }
   }
   /**
    * Describes the task this executor is charged with
    * executing.  Intended primarily for use in
    * Plan Execution Preview.
    */
   public String toString()
   {
       // Preview shows the original step's URL, not the generated or safe one.
       URLTestStep theStepToUse = (URLTestStep) getOriginalStep();
       ROXMessage msg = new ROXMessage("pe.step.URL_TEST",
                                       new String[] { theStepToUse.getURL()});
       return msg.toString();
   }
}
