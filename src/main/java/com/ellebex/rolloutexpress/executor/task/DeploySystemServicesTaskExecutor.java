/*
 * Queries the agent's physical host for system service references that are not yet installed,
 * builds one install step for each, and runs those steps as nested steps through
 * MultiStepExecutor. Each generated step targets the reference's installed component, and its
 * Caller uses the looked-up component as both caller and declaring component, with no installed
 * component. The outcome of the nested run becomes this executor's return step.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.executor.ComponentInstallData;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.MultiStepExecutor;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiSystemServiceRefQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.DefaultRepoTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstallStep;
import com.ellebex.util.logger.Logger;

public class DeploySystemServicesTaskExecutor extends TaskExecutor
{

    public DeploySystemServicesTaskExecutor(Application inApp,
                                            DeploySystemServicesStep inStep) {
        super(inApp, inStep);
    }

    protected void doTask(StepInfo  inCurrentStep,
                          ExecStep  inGeneratedStep,
                          ExecutionState inState,
                          VirtualAgent   inVirtualAgent)
        throws PlanExecutionException, InterruptedException {

        //local to the current host agent.
        HostID pHostID = inVirtualAgent.getTarget().getPhysicalHostID();

        // Declared outside the try so the loop below can use the query result; a CommandException
        // from the query is rethrown as a PlanExecutionException, so this method never surfaces it
        // directly.
        SystemServiceRef[] refsToInstall = null;
        try {
            refsToInstall = MultiSystemServiceRefQuery.byUninstalled(pHostID).select();
        }
        catch (CommandException ex) {
            throw new PlanExecutionException(ex);
        }
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Found " + refsToInstall.length + " sysRefs to install", this);
        }
        // The steps are built in query order, one per reference; with zero references the array is
        // empty and execMultiSteps is still called.
        InstallStep[] theSteps = new InstallStep[refsToInstall.length];
        for (int i = 0; i < refsToInstall.length; i++) {
            Component comp = getComponentFromRef(refsToInstall[i].getInstalledComponentRef());
            //todo determine how to determine install type.
            // @todo get rid of null REPOID //
            theSteps[i] = new InstallSystemServiceStep(new DefaultRepoTargeter(refsToInstall[i].getInstalledComponentRef(), null), "default",
                                                       new Caller(null, comp, comp));
            // The same component also goes into the step's client data, with a null second
            // argument.
            theSteps[i].setClientData(new ComponentInstallData(comp, null));
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("need to install sysRef: " +
                             refsToInstall[i].getInstalledComponentRef(), this);
            }
        }
        // Start index 0 runs every generated step from the first one.
        setReturnStep(
            MultiStepExecutor.execMultiSteps(inCurrentStep, theSteps,
                                             inState, 0, inVirtualAgent,
                                             getTaskExecutorFactory(null)));
    }


    public String toString()
    {
        // The message takes no arguments, so every instance gives the same text.
        ROXMessage msg = new ROXMessage("pe.step.DEPLOY_SYSTEM_SERVICES");
        return msg.toString();
    }
    
}
