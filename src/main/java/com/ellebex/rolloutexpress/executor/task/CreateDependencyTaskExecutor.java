/*
 * Creates, in the install database, a dependency named by the step, linking the current caller to
 * the component chosen by the step's targeter. doTask saves the plan's target host before handing
 * off to the base class. doRetargetedAction puts that saved host back into the shared
 * plan-targeted context while the dependency is written, then restores whatever host it found
 * there in a finally block. Because mOrigTargetHost is set only in doTask, doRetargetedAction
 * depends on doTask having run first on the same instance.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.PlanTargetedConfigContext;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBException;
import com.ellebex.rolloutexpress.systemmodel.plandb.CreateDependencyStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.RepoTarget;
import com.ellebex.util.logger.Logger;

public class CreateDependencyTaskExecutor
    extends RetargetingTaskExecutorBase
{
    public CreateDependencyTaskExecutor(Application inApp,
                                        CreateDependencyStep inStep)
    {
        super(inApp, inStep);
        // The dependency name is kept for creation and for toString.
        mName = inStep.getName();
    }


    protected InstalledComponentTargeter getInstalledCompTargeter(ExecStep inStep)
    {
        return ((CreateDependencyStep)inStep).getTargeter();
    }


    protected void doTask(StepInfo inStepInfo,
                          ExecStep inGeneratedStep,
                          ExecutionState inState,
                          VirtualAgent inVirtualAgent)
        throws PlanExecutionException, InterruptedException, RPCException
    {
        // Remember the plan's target host before retargeting changes it.
        mOrigTargetHost = inState.getCurrPlanTargetedCtx().getTargetHost();
        // The base doTask runs the rest; mOrigTargetHost must already be set when
        // doRetargetedAction reads it.
        super.doTask(inStepInfo, inGeneratedStep, inState, inVirtualAgent);
    }

    protected void doRetargetedAction(RepoTarget inTarget,
                                      VirtualAgent inVirtualAgent,
                                      ExecutionState inState,
                                      ExecStep inGeneratedStep,
                                      StepInfo inCurrentStep)
        throws PlanExecutionException, InterruptedException, RPCException
    {
        CreateDependencyStep theStep = (CreateDependencyStep)inGeneratedStep;

        // Create the dependency against the original target host,
        // then restore the current one.
        PlanTargetedConfigContext ctx = inState.getCurrPlanTargetedCtx();
        // Saved so the retargeted host can be put back whatever happens below.
        Host curTargetHost = ctx.getTargetHost();
        ctx.setTargetHost( mOrigTargetHost );
        try
        {
            // Written while the context points at the original host, using the executing caller
            // and the step's own targeter.
            inState.getTaskInfo().getInstallDBContext().
                createDependency( mName,
                                  inState.getCaller(),
                                  theStep.getTargeter(),
                                  ctx );
            if (Logger.isDebugEnabled(this))
                Logger.debug("Created dependency "+mName, this);
        }
        catch (PersistenceManagerException ex)
        {
            // Persistence failures and install-DB failures both become a PlanExecutionException;
            // the finally block still restores the host.
            throw new PlanExecutionException(ex);
        }
        catch (InstallDBException ex)
        {
            throw new PlanExecutionException(ex);
        } finally
        {
            // Restoring in finally means later steps keep the retargeted host even when
            // createDependency throws.
            ctx.setTargetHost( curTargetHost );
        }
    }


    public String toString()
    {
        // The message is built from the dependency name alone.
        ROXMessage msg = new ROXMessage("pe.step.CREATE_DEPENDENCY", //$NON-NLS-1$
                                        mName);
        return msg.toString();
    }

    private String mName;

    /**
     * Shared between doTask and doRetargetedAction on this instance; it stays null until doTask
     * has run.
     */
    private Host mOrigTargetHost;

}
