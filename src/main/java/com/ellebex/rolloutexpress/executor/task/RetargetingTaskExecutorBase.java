/*
 * Provides shared machinery for steps that run work on another host: it gets a virtual agent for
 * the target host, switches the plan context's target host, runs the action, and then restores
 * both. doTask asks the subclass's targeter for installed targets, in bulk or one at a time. It
 * then wraps the step in a RetargetedExecutor for each target and passes it to
 * performRetargetableAction, which calls the subclass's doRetargetedAction with the new agent.
 * getRetargetedAgent builds a Target from the old agent's initial host and the new current host,
 * and checks execute permission unless the action suppresses it. It reuses the incoming agent when
 * the physical and current host IDs both match. Otherwise it requests a new agent, which
 * performRetargetableAction releases in its finally block.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.command.stickydata.BagID;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.PEXComponentLookupException;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.PlanPermissionException;
import com.ellebex.rolloutexpress.executor.PlanTargetedConfigContext;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.virtual.VACreationData;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;
import com.ellebex.rolloutexpress.systemmodel.plandb.RepoTarget;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermission;
import com.ellebex.rolloutexpress.systemmodel.userdb.ROXPermission;
import com.ellebex.util.logger.Logger;

import java.security.AccessControlException;
import java.security.AccessController;

/**
 * Subclass that works for all Task types that cause retargeting
 *
 */
public abstract class RetargetingTaskExecutorBase extends TaskExecutor
{

    public RetargetingTaskExecutorBase(Application inApp,
                                       ExecStep inStep)
    {
        super(inApp, inStep);
    }

   

    protected void doTask(StepInfo       inStepInfo,
                          ExecStep       inGeneratedStep,
                          ExecutionState inState,
                          VirtualAgent   inVirtualAgent)
        throws PlanExecutionException, InterruptedException, RPCException
    {
        // determine the target(s), then perform the retargeted action on each of them
        RepoTarget[] theTargets = getRepoComponentTargets(inGeneratedStep, inState);


        // Targets run one after another. An exception from one target stops the rest, and an empty
        // array makes the step do nothing.
        for (int i = 0; i < theTargets.length; i++)
            performSingleRetargetedAction(theTargets[i], theTargets[i].getHost(),
                                          inVirtualAgent,
                                          inState,
                                          inStepInfo, inGeneratedStep);

    }

    protected void performSingleRetargetedAction(RepoTarget inTarget, Host inHost,
                                                 VirtualAgent inOldVA,
                                                 ExecutionState inState,
                                                 StepInfo inStepInfo,
                                                 ExecStep inGeneratedStep)
        throws PlanExecutionException, InterruptedException, RPCException
    {

            // A fresh RetargetedExecutor binds this step's target, state and step info, so the
            // static performRetargetableAction can call back into this instance.
            performRetargetableAction(
                      new RetargetedExecutor(inTarget, inState, inGeneratedStep, inStepInfo),
                      inTarget,
                      inHost,
                      inOldVA,
                      inState,
                      inStepInfo);

    }

    /**
     * Pairs the agent to run on with whether it must be released afterwards. The private
     * constructor means only this class creates instances, through getRetargetedAgent.
     */
    public static class VALockInfo
    {
        private VirtualAgent        mVA;
        /**
         * True only when getRetargetedAgent obtained a new agent from the PER. It is false when
         * the incoming agent was reused.
         */
        private boolean             mfNeedsUnlocking;

        private VALockInfo(VirtualAgent inVA,
                           boolean inNeedsUnlocking)
        {
            mVA = inVA;
            mfNeedsUnlocking = inNeedsUnlocking;
        }

        public VirtualAgent getVA() { return mVA; }
    }

    public static Object performRetargetableAction(RetargetableAction action,
                                            RepoTarget inTarget, Host inHost,
                                            VirtualAgent inOldVA,
                                            ExecutionState inState,
                                            StepInfo inStepInfo)
        throws PlanExecutionException, InterruptedException, RPCException
    {
        VALockInfo            vaLockInfo     = null;

        // The current target host and the old agent's target are captured before the try, so the
        // finally block can restore both whatever happens.
        PlanTargetedConfigContext planCtx = inState.getCurrPlanTargetedCtx();
        Host                  oldCurHost = planCtx.getTargetHost();
        Target                origTarget = inOldVA.getTarget();

        try
        {
            // A RepoTarget's host takes precedence, and inHost is used only when inTarget is null.
            Host theTargetHost = (inTarget == null ? inHost : inTarget.getHost());

            vaLockInfo = getRetargetedAgent(theTargetHost, inOldVA, inState,
                                            inStepInfo, inTarget,
                                            action.suppressPermissionChecks());

            if (Logger.isDebugEnabled(RetargetingTaskExecutorBase.class))
                Logger.debug("Setting targetHost to " + theTargetHost.getName(), RetargetingTaskExecutorBase.class);

            // The plan context is switched only after the agent was obtained, so code run by the
            // action sees the retargeted host.
            planCtx.setTargetHost(theTargetHost);

            // The action's result is returned only after the finally block has released the agent
            // and restored the old host and target.
            return action.execute(vaLockInfo.getVA());
        }
        catch (PersistenceManagerException ex)
        {
            throw new PlanExecutionException(ex);
        }
        finally
        {

            // vaLockInfo is null if getRetargetedAgent threw, and its flag is false if the
            // incoming agent was reused. In both cases nothing is released.
            if (vaLockInfo != null && vaLockInfo.mfNeedsUnlocking)
                inState.getTaskInfo().getVirtualAgentManager().
                    release(vaLockInfo.getVA(), inState.getPER(), inState.getTaskInfo());

            // The old agent's target is put back to the value captured on entry, on success and on
            // failure alike.
            inOldVA.setTarget(origTarget);

            if (Logger.isDebugEnabled(RetargetingTaskExecutorBase.class))
                Logger.debug("Resetting the planTargetCtx back to oldHost " + oldCurHost.getName(),
                             RetargetingTaskExecutorBase.class);
            // The previous target host is restored even when the action or the permission check
            // threw.
            planCtx.setTargetHost(oldCurHost);
        }

    }

    /**
     * The callback that performRetargetableAction runs with the retargeted agent. Subclasses
     * return any result, and permission checks apply unless suppressPermissionChecks is overridden
     * to return true.
     */
    public static abstract class RetargetableAction {
        public abstract Object execute(VirtualAgent newAgent)
            throws PlanExecutionException, InterruptedException,
            RPCException;

        public boolean suppressPermissionChecks() { return false; }
    }

    /**
     * A non-static inner class, so execute can call the enclosing executor's abstract
     * doRetargetedAction. It always returns null.
     */
    private class RetargetedExecutor extends RetargetableAction {
        private RepoTarget mTarget;
        private ExecutionState mState;
        private ExecStep mGeneratedStep;
        private StepInfo mStepInfo;

        public RetargetedExecutor(RepoTarget inTarget, ExecutionState inState,
                                  ExecStep inGeneratedStep,
                                  StepInfo inStepInfo) {
            mTarget = inTarget;
            mState = inState;
            mGeneratedStep = inGeneratedStep;
            mStepInfo = inStepInfo;
        }

        public Object execute(VirtualAgent newAgent)
            throws PlanExecutionException, InterruptedException,
            RPCException
        {
            doRetargetedAction(mTarget, newAgent, mState, mGeneratedStep, mStepInfo);
            return null;
        }

        public boolean suppressPermissionChecks() {
            // dependency check steps are retargeted without permission checks
            return (mGeneratedStep.getStepType() ==
                    ExecStep.CHECK_DEPENDENCY_STEP);
        }
    }


    protected abstract InstalledComponentTargeter getInstalledCompTargeter(ExecStep inStep);


    /**
     * Gets the subclass's targeter and returns either all installed targets from a bulk targeter
     * or a one-element array from a unary one. The InstalledTarget array is returned as
     * RepoTarget[].
     */
    protected RepoTarget[] getRepoComponentTargets(ExecStep inGeneratedStep, ExecutionState inState)
        throws RPCException, PlanExecutionException
    {
        InstalledComponentTargeter theTargeter = getInstalledCompTargeter(inGeneratedStep);

        if (Logger.isDebugEnabled(this))
            Logger.debug("Inspecting targeter " + theTargeter, this);


        // Both branches below replace this empty array, and it is never returned unchanged,
        // because any exception leaves the method.
        InstalledTarget[] theTargets = new InstalledTarget[0];

        try {
            // targeters can either be bulk targeters or are unary targeters
            // depending on the type, we call different functions
            if (theTargeter.isBulkTargeter())
                theTargets = theTargeter.getAllInstalledTargets(inState.getCurrPlanTargetedCtx(),
                        inState.getCaller(), inState.getTaskInfo().getInstallDBContext());

            else
                theTargets = new InstalledTarget[] {
                    theTargeter.getInstalledTarget(inState.getCurrPlanTargetedCtx(),
                            inState.getCaller(), inState.getTaskInfo().getInstallDBContext())
                };
        } catch (ConfigGenException ex) {
            throw new PlanExecutionException(ex);
        } catch (PersistenceManagerException ex) {
            // A persistence failure is reported as a component lookup failure, naming the targeter
            // and the current target host.
            throw new PEXComponentLookupException(theTargeter.toString(),
                    inState.getCurrPlanTargetedCtx().getTargetHost().getName(), ex);
        }

        if (Logger.isDebugEnabled(this))
        {

            Logger.debug("Returning " + theTargets.length + " repoTargets for step " +
                         ExecStep.getStepTypeStringRepresentation(inGeneratedStep.getStepType()),
                         this);
        }

        return theTargets;
    }


    protected abstract void doRetargetedAction(RepoTarget inTarget, VirtualAgent inVirtualAgent,
                                               ExecutionState inState, ExecStep inGeneratedStep,
                                               StepInfo inCurrentStep)
        throws PlanExecutionException, InterruptedException, RPCException;

    /**
     * Returns the incoming VA if the new target matches its target, otherwise
     * a new retargeted VA that has to be released after use.
     */
    public static VALockInfo getRetargetedAgent(Host               inNewCurrent,
                                                VirtualAgent       inOldVA,
                                                ExecutionState     inState,
                                                StepInfo           inParentInfo,
                                                RepoTarget         inRepoTarget,
                                                boolean suppressPermissionChecks)
        throws PlanExecutionException,
                PersistenceManagerException
    {

        // The new Target keeps the old agent's initial host ID and takes the new host as current.
        // Both persistence and RPC failures during creation become PlanExecutionException.
        Target newTarget = null;
        try
        {
            newTarget = Target.
                create(inOldVA.getTarget().getInitialHostID(),
                       inNewCurrent.getID(),
                       inState.getTaskInfo().getHostResolver());
            if (Logger.isDebugEnabled(RetargetingTaskExecutorBase.class))
                Logger.debug("Created a new retargeted target: " + newTarget, RetargetingTaskExecutorBase.class);
        }
        catch (PersistenceManagerException ex)
        {
            throw new PlanExecutionException(ex);
        }
        catch (RPCException ex)
        {
            throw new PlanExecutionException(ex);
        }


        // Permission is checked before the reuse decision, so even a reused agent passes the check
        // unless the action suppresses it.
        if (! suppressPermissionChecks) {
            checkTargetPermission(inRepoTarget, newTarget, inState);
        }


        // Reuse needs both IDs to match. For example, if the old agent has current host A and
        // physical host A, and the new Target also has A for both, the same agent is returned. A
        // different current host on the same physical host still gets a new agent.
        if ((newTarget.getPhysicalHostID().
                equals(inOldVA.getTarget().getPhysicalHostID())) &&
                (newTarget.getCurrentHostID().
                equals(inOldVA.getTarget().getCurrentHostID())))
        {
            if (Logger.isDebugEnabled(LOGGER_CATEGORY))
            {
                Logger.debug("Shortcutting, returning incoming VA", LOGGER_CATEGORY);
            }

            return new VALockInfo(inOldVA, false);

        }


        // Plan tasks pass a BagID built from the task ID string, and non-plan tasks pass null.
        BagID bagID = (inState.getTaskInfo().getIsNonPlanTaskInfo() ? null :
                           new BagID(inState.getTaskInfo().getTaskID().toString()));

        VACreationData vaData = new VACreationData(newTarget,
                                            inState.getCurrConfigGenerator(),
                                            inState.getCurrPasswdSafeConfigGenerator(),
                                            inState.getConfigGenMgr(),
                                            bagID);

        // The new agent comes from the PER, using the creation data and the parent step info.
        VirtualAgent outVA = inState.getPER().
            getRetargetedVA(inState,
                            vaData,
                            inParentInfo, false, true);

        if (Logger.isDebugEnabled(LOGGER_CATEGORY))
            Logger.debug("returning a new VA", LOGGER_CATEGORY);

        // Marked for unlocking so that performRetargetableAction releases this agent through the
        // virtual agent manager when done.
        return new VALockInfo(outVA, true);

    }

    /**
     * Uses the component's folder path when a RepoTarget is given and the caller's path otherwise.
     * It checks the current host, and checks the physical host too when it differs.
     */
    private static void checkTargetPermission(RepoTarget inRepoTarget, Target inTarget,
                                              ExecutionState inState)
        throws PlanPermissionException
    {
        FolderID path = null;
        if (inRepoTarget != null) {
            path = inRepoTarget.getActualComponent().getPath();
        } else {
            path = inState.getCaller().getActualPath();
        }
        checkOneHostPermission(path, inTarget.getCurrentHostID());
        if (! inTarget.getCurrentHostID().equals(inTarget.getPhysicalHostID()))
            checkOneHostPermission(path, inTarget.getPhysicalHostID());
    }

    private static void checkOneHostPermission(FolderID inPath, HostID inHostID)
        throws PlanPermissionException
    {
        try {
            // Checked against the current access control context. A denial is turned into
            // PlanPermissionException carrying the denied permission, cast to ROXPermission.
            AccessController.checkPermission(FolderPermission.createExecutePermission(
                inPath, inHostID));
        } catch (AccessControlException e) {
            throw new PlanPermissionException((ROXPermission) e.getPermission());
        }

    }

    /**
     * A shared category, so the static methods can log without an instance.
     */
    private static final String LOGGER_CATEGORY = RetargetingTaskExecutorBase.class.getName();
}
