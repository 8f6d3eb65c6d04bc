/*
 * Runs a retarget step: it resolves the step's host name through the current plan-targeted context
 * and runs the step's nested steps on that host. doTask replaces the base class's targeter-based
 * lookup. It resolves a single host and calls performSingleRetargetedAction with a null
 * RepoTarget. The base class then obtains a virtual agent for that host and calls back into
 * doRetargetedAction, which hands the nested steps to MultiStepExecutor. mHostName starts as the
 * original step's host string and is replaced by the resolved host's name once doTask runs, so
 * toString reports whichever is current.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.MultiStepExecutor;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.RepoTarget;
import com.ellebex.rolloutexpress.systemmodel.plandb.RetargetStep;
import com.ellebex.util.logger.Logger;

public class RetargetTaskExecutor extends RetargetingTaskExecutorBase
{
    private String                    mHostName;


    public RetargetTaskExecutor(Application inApp, RetargetStep inStep)
    {
        super(inApp, inStep);
        // Set here so toString has a name to show before the task has run.
        mHostName = inStep.getHost();
    }


    protected InstalledComponentTargeter getInstalledCompTargeter(ExecStep inStep)
    {
        //noop (doTask is overridden and resolves the host directly)
        return null;
    }


    protected void doTask(StepInfo       inStepInfo,
                          ExecStep       inGeneratedStep,
                          ExecutionState inState,
                          VirtualAgent   inVirtualAgent)
        throws PlanExecutionException, InterruptedException, RPCException
    {
        RetargetStep theStep = (RetargetStep)inGeneratedStep;
        // The host name comes from the generated step passed in, not from the step given to the
        // constructor.
        String hostName = theStep.getHost();

        Host targetHost = getTargetHost(hostName, inState);
        // Records the name of the Host that resolution returned, so later toString calls show that
        // rather than the requested string.
        mHostName = targetHost.getName();

        if (Logger.isDebugEnabled(this))
            Logger.debug("Retargeting to new current host " + mHostName, this);

        // With a null RepoTarget, the base class uses targetHost directly and checks permissions
        // against the caller's path instead of a component's path.
        performSingleRetargetedAction(null, targetHost, inVirtualAgent, inState, inStepInfo, theStep);
    }


    public String toString()
    {
        ROXMessage msg = new ROXMessage("pe.step.RETARGET",
                                        mHostName);
        return msg.toString();
    }


    /**
     * Resolves the name through the current plan-targeted context and converts a CommandException
     * into a PlanExecutionException, logging it first when debug is enabled.
     */
    protected Host getTargetHost(String          inHostName,
                                 ExecutionState  inState)
        throws PlanExecutionException
    {
        if (Logger.isDebugEnabled(this))
            Logger.debug("Looking up host " + inHostName, this);

        Host h = null;

        try {
            h = inState.getCurrPlanTargetedCtx().resolveHost(inHostName);
        } catch (CommandException ex) {

            if (Logger.isDebugEnabled(this))
                Logger.debug("Error while resolving host name " + inHostName, ex, this);

            throw new PlanExecutionException(ex);
        }
        return h;
    }


    protected void doRetargetedAction(RepoTarget       inTarget,
                                      VirtualAgent     inVirtualAgent,
                                      ExecutionState   inState,
                                      ExecStep         inGeneratedStep,
                                      StepInfo         inCurrentStep)
        throws PlanExecutionException, InterruptedException, RPCException
    {
        // These are the nested steps of the retarget step, which run on the new host.
        ExecStep[] theSteps = ((RetargetStep)inGeneratedStep).getSteps();

        inCurrentStep.setChildrenMappable(false);

        try {
            // This is called from inside performRetargetableAction, so the agent's target and the
            // plan context's target host already point at the retargeted host, and the step's
            // local variables are passed along to the nested steps.
            MultiStepExecutor.execMultiStepsOnNewTarget(inCurrentStep,
                                                        theSteps,
                                                        inState,
                                                        0,
                                                        inVirtualAgent,
                                                        getTaskExecutorFactory(null),
                                                        inVirtualAgent.getTarget().getCurrentHost(),
                                                        ((RetargetStep)inGeneratedStep).getLocalVars()
                                                        );
        }
        catch (ConfigGenException e) {
            // Configuration generation failures reach callers as PlanExecutionException, matching
            // the exceptions doTask declares.
            throw new PlanExecutionException(e);
        }

    }
}
