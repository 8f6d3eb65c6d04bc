/*
 * Starts a reboot through the virtual agent, then polls until the agent reports no reboot pending
 * or a deadline passes. The poll interval is the plan subsystem's configured reboot interval. The
 * deadline uses the step's timeout, or the task's native call timeout when the step leaves it
 * unset; both values are seconds converted to milliseconds. An error from a pending check is held
 * instead of thrown, so an agent that is unreachable while the host restarts does not end the step
 * early. After the deadline, the step fails with a "still running" or an "unreachable" error,
 * depending on whether the last check threw.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.RebootStep;
import com.ellebex.util.TimeUtil;
import com.ellebex.util.logger.Logger;

/**
 * Executor for <code>reboot</code> steps.
 */
public class RebootTaskExecutor extends TaskExecutor {

    /**
     * Creates a new executor for the given step.
     */
    public RebootTaskExecutor(Application inApp, RebootStep inStep) {
        super(inApp, inStep);
    }


    ////////////////////////////////////////////////////////////////////////////
                              //////////////////////
                              // TaskExecutor //
                              //////////////////////
    ////////////////////////////////////////////////////////////////////////////

    protected void doTask(StepInfo             inCurrentStep,
                          ExecStep             inGeneratedStep,
                          ExecutionState       inState,
                          VirtualAgent         inVirtualAgent)
        throws PlanExecutionException, InterruptedException {
        int delay = 0;
        try {
            // The poll interval comes from the plan subsystem; if that subsystem is unsupported,
            // the step fails with pe.ERR_REBOOT before any reboot is started.
            delay = mApp.getPlanSubsystem().getConfigRebootInterval();
        } catch (UnsupportedSubsystemException ex) {
            throw new PlanExecutionException("pe.ERR_REBOOT", ex);
        }
        
        // converting to ms
        delay = (int)TimeUtil.convert(delay, TimeUtil.SEC, TimeUtil.MSEC);

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Delay set to " + delay + "ms", this);
        }
        
        // Long.MIN_VALUE is the step's marker for "no timeout given".
        long timeout = ((RebootStep)inGeneratedStep).getTimeout();
        // Long.MIN_VALUE marks an unspecified timeout
        if (timeout == Long.MIN_VALUE) {
            // In that case, the task's native call timeout, in seconds, is used as the default.
            timeout = inState.getTaskInfo().getNativeCallTimeoutSecs();
        }

        // converting to ms
        timeout = (long)TimeUtil.convert(timeout, TimeUtil.SEC, TimeUtil.MSEC);
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Timeout set to " + timeout + "s", this);
        }

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Attempting reboot initiation", this);
        }
        // The reboot is started before the deadline is computed, so time spent in reboot() does
        // not count against the timeout.
        inVirtualAgent.reboot();
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Reboot successfully initiated", this);
        }

        // Deadline in wall-clock milliseconds; for example, a 300-second timeout gives now plus
        // 300000.
        long end = System.currentTimeMillis() +
            timeout;

        while(true) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Checking for reboot completion", this);
            }
            
            // isPending starts as true, so a check that throws is treated as a reboot still in
            // progress.
            boolean isPending = true;
            // This is reset on every pass, so only an error from the most recent check decides
            // which failure is reported.
            PlanExecutionException thrownEx = null;
            
            try {
                isPending = inVirtualAgent.isRebootPending();
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Reboot pending: " + isPending, this);
                }
            } catch (PlanExecutionException ex) {
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Agent not responding", ex, this);
                }
                thrownEx = ex;
            }

           // Completion is tested before the deadline, so a reboot found finished just after the
           // deadline still succeeds.
           if (!isPending) {
                break;
            }
            
            // With a zero timeout, the agent is still checked once before the step can fail.
            if (System.currentTimeMillis() > end) {
                // If the last check answered normally, the reboot is reported as still running;
                // otherwise the agent is reported as unreachable, with the last error attached as
                // the cause.
                if (thrownEx == null) {
                    if (Logger.isDebugEnabled(this)) {
                        Logger.debug("Step timed out", this);
                    }
                    throw new PlanExecutionException(
                        "pe.ERR_REBOOT_STILL_RUNNING");
                } else {
                    if (Logger.isDebugEnabled(this)) {
                        Logger.debug("Step timed out", thrownEx, this);
                    }
                    throw new PlanExecutionException(
                        "pe.ERR_REBOOT_UNREACHABLE",
                        thrownEx);
                }
            }

            // The thread sleeps for the interval between checks; an interrupt here leaves doTask
            // as an InterruptedException.
            Thread.sleep(delay);
        }
    }

    public String toString() {
        return new ROXMessage("pe.step.REBOOT").toString();
    }
}
