package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.PEXComponentLookupException;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.plandb.CheckDependencyStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.RepoTarget;
import com.ellebex.util.logger.Logger;

/**
 * CheckDependencyTaskExecutor is the task executor for CheckDependency
 * steps.  It simply validates that the specified component is
 * installed.  If its not, then it fails.
 */
public class CheckDependencyTaskExecutor
    extends RetargetingTaskExecutorBase
{
    /**
     * The targeter's text is kept at construction only for the debug log and toString.
     */
    public CheckDependencyTaskExecutor(Application inApp,
                                       CheckDependencyStep inStep)
    {
        super(inApp, inStep);
        mCompName = inStep.getTargeter().toString();
    }


    protected InstalledComponentTargeter getInstalledCompTargeter(ExecStep inStep)
    {
        return ((CheckDependencyStep)inStep).getTargeter();
    }


    /**
     * Catches component lookup failures thrown by getRepoComponentTargets
     * and translates them into PlanExecution exceptions.
     */
    protected RepoTarget[] getRepoComponentTargets(ExecStep inGeneratedStep,
                                                   ExecutionState inState)
        throws RPCException, PlanExecutionException
    {
        try
        {
            // A component that is not installed shows up here as a lookup failure, so this lookup
            // is the dependency check itself.
            return super.getRepoComponentTargets(inGeneratedStep,
                                                 inState);
        }
        catch ( PEXComponentLookupException ex )
        {
            // The message names both the missing component and the host it was looked for on.
            throw new PlanExecutionException(
                new ROXMessage( "pe.ERR_DEPENDENT_COMP_NOT_INSTLD",
                                new String[]{ex.getCompName(), ex.getHostName()}),
                ex );
        }
    }

    /**
     * Reaching this point means every target resolved, so the dependency holds and no further work
     * is needed.
     */
    protected void doRetargetedAction(RepoTarget inTarget,
                                      VirtualAgent inVirtualAgent,
                                      ExecutionState inState,
                                      ExecStep inGeneratedStep,
                                      StepInfo inCurrentStep)
        throws PlanExecutionException, RPCException
    {
        // No logstep, because resolving the targets will have thrown an exception if there's a problem.
        // we just want one entry in the log, not two.
        if (Logger.isDebugEnabled(this))
            Logger.debug("CheckDependency passed for comp "+mCompName, this);
    }

    public String toString()
    {
        return new ROXMessage( "pe.step.CHECK_DEPENDENCY", mCompName ). //$NON-NLS-1$
            toString();
    }
    private String mCompName = null;
}
