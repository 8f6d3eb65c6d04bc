/*
 * Runs one compiled subplan against one target as a thread context. safeRun first calls testFlow,
 * then acquires a virtual agent through getRetargetedVA and executes every compiled step with that
 * agent. The failed, ended and aborted callbacks record the target's outcome in the plan recorder.
 * release returns the agent to the VirtualAgentManager and clears the targeted context on the
 * shared ExecutionState. getRetargetedVA reports acquisition through step start, failed and
 * completed events. Along the way it registers the physical host with the parent executor's
 * heartbeat pinger.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXStepFailedEvent;
import com.ellebex.rolloutexpress.event.ROXStepStartEvent;
import com.ellebex.rolloutexpress.event.TargetStatus;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.executor.task.RegularFactory;
import com.ellebex.rolloutexpress.executor.virtual.VACreationData;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgentManager;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.Context;
import com.ellebex.util.threads.RunnableContext;
import com.ellebex.util.threads.ThreadAbortedException;

public class PlanExecutionRunner
    extends RunnableContext
    implements PlanExecutorMessages
{

    /**
     * Shared execution state: it supplies the compiled subplan, run level, plan recorder and task
     * info, and holds the targeted config context.
     */
    protected ExecutionState mExecState;
    /**
     * Stays null until getRetargetedVA returns in safeRun; release only gives it back when it was
     * set.
     */
    protected VirtualAgent mVirtualAgent;

    //set to a lock type to acquire on a host when initially creating the VA.
    //nothing acquired is set to LOCK_NONE.
    private int mAcquireHostMap;

    private VACreationData mVAData;

    /**
     * Null until failed or aborted stores the Throwable that ended this runner; a normal end
     * leaves it null.
     */
    private Throwable mTerminationException;

    public static final String NAME_PREFIX = "PER-";

    protected PlanExecutionRunner(
            Context inParent, ExecutionState inExecState, VACreationData inVAData, int inAcquireHostMap
    ) {

        // The thread context is named after the target's initial host, with NAME_PREFIX in front.
        super(NAME_PREFIX + inVAData.getTarget().getInitialHost().getName(), inParent);

        mExecState=inExecState;
        mTerminationException=null;
        mAcquireHostMap = inAcquireHostMap;
        mVAData = inVAData;
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Created PlanExecutionRunner: plan " +
                         inExecState.getCompiledSubplan().getPlanData().getName() +
                         ":" +inExecState.getRunLevel(),this);
        }
    }

    /**
     * Strips the prefix back off, so a runner named "PER-web01" reports "web01".
     */
    public String getName() {
        return super.getName().substring(NAME_PREFIX.length());
    }

    protected void safeRun() throws Exception {
        //should be done before a va is acquired.
        performTestflow();

        mVirtualAgent = getRetargetedVA(mExecState, mVAData, null,
                                        true, false);

        // A targeted context that is already set on the state is reused; a new one is built around
        // the acquired agent only when none exists.
        if (mExecState.getCurrPlanTargetedCtx() == null) {
            mExecState.setPlanTargetedCtx(new PlanTargetedConfigContext(mVirtualAgent,mExecState));
        }

        executeSteps(mVirtualAgent);

        if (Logger.isDebugEnabled(this)) {
           Logger.debug("PERunner finished for plan " +
                        mExecState.getCompiledSubplan().getPlanData().getName() + " and " +
                        mExecState.getRunLevel() + " runlevel",this);
        }
    }

    public VirtualAgent getRetargetedVA(
            ExecutionState inState, VACreationData inVAData, StepInfo inParentStep,
            boolean inSetupCGs, boolean inSuppressAccessChecks)
        throws PersistenceManagerException, PlanExecutionException {

        // Acquisition is recorded as its own ACQUIRE_HOST step, so it can be reported like any
        // other step.
        PlanRecorder	thePR = inState.getPlanRecorder();

        //create the step we are launching.
        StepInfo currentStep = null;
        // Without a parent step, the recorder looks up the step by lock type, target ID and run
        // level. With a parent, a new child step is created under it.
        if (inParentStep == null) {
            currentStep = thePR.findStep(
                mAcquireHostMap, inVAData.getTarget().getID(), inState.getRunLevel());
        } else {
            //temporarily set the parent to non-reattachable to stop
            //the findstep mechanism from pulling in the existing
            //ACQUIRE_HOST record if there is one
            boolean dynamicFlag=inParentStep.getChildrenMappable();
            inParentStep.setChildrenMappable(false);

            currentStep = thePR.createStep(ExecStep.ACQUIRE_HOST_STEP,
                                           inParentStep.getStepMap(), inParentStep);


            // Restores the parent's original mappable flag once the child step exists.
            inParentStep.setChildrenMappable(dynamicFlag);
        }

        int curSubplanIndex =
                inState.getCompiledSubplan().getSubplanIndex();

        String planName = inState.getCompiledSubplan().getName();

        // The start event is sent before checkout, so clients see the acquire step begin even if
        // it fails.
        ROXStepStartEvent sse = thePR.createSSE(currentStep,curSubplanIndex);
        thePR.setEventMessage(sse, ROXMessageManager.messageAsString("pe.step.ACQUIRE_HOST"));
        thePR.sendEvent(sse);

        VirtualAgentManager vaMgr = getVirtualAgentManager();
        VirtualAgent theVA = null;

        // The narrower catches come first. PlanPermissionException and CGSetupException are
        // PlanExecutionException subclasses and would otherwise fall into the last, general
        // branch. Each branch sends a failed event with its own message and rethrows the same
        // exception.
        try {
            // Checks the agent out for this run level and plan. Permission checks are skipped when
            // inSuppressAccessChecks is true.
            theVA = vaMgr.checkout(inState.getRunLevel(), inVAData, planName, inState, this, inSuppressAccessChecks);

            //add the physical host for this VA to the heartbeat pinger
            updateHeartbeatPinger(true,
                                  inVAData.getTarget().getPhysicalHost());

            // Config generators are built only when requested; safeRun asks for them, and other
            // callers may pass false.
            if (inSetupCGs) {
                setupConfigGenerators(inVAData, inState, theVA);
            }

        } catch (PlanDeadlockException deadex){
            //returned if a conflicting task is found for a lock.
            ROXStepFailedEvent sfe =
                    thePR.createSFE(currentStep, curSubplanIndex, ROXEvent.ERROR, deadex);
            thePR.setEventMessage(sfe, ROXMessageManager.messageAsString("pe.hostconnect.HOST_ACQUIRE_LOCK_ERROR"));
            thePR.sendEvent(sfe);

            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Locking host results in"+
                             "a deadlock",deadex,this);
            }
            throw deadex;

        } catch (PlanPermissionException permex){
            //returned if access to the host is denied.
            ROXStepFailedEvent sfe =
                    thePR.createSFE(currentStep, curSubplanIndex, ROXEvent.ERROR, permex);
            thePR.setEventMessage(sfe, ROXMessageManager.messageAsString("pe.hostconnect.HOST_ACQUIRE_PERM_ERROR"));
            thePR.sendEvent(sfe);
            throw permex;

        } catch (CGSetupException cgex){
            //returned if the config generators could not be set up.
            ROXStepFailedEvent sfe = thePR.createSFE(
                    currentStep, curSubplanIndex, ROXEvent.ERROR, cgex);

            thePR.setEventMessage(sfe, ROXMessageManager.messageAsString("pe.hostconnect.HOST_ACQUIRE_CG_ERROR"));
            thePR.sendEvent(sfe);
            //the agent was checked out but is not returned, so give it back here.
            try {
                // Checkout already succeeded when a CGSetupException occurs, because
                // setupConfigGenerators runs after it. The agent is therefore handed back here,
                // and any release error is only logged so that cgex is still thrown.
                vaMgr.release(theVA, this, inState.getTaskInfo());
            } catch (Exception relex) {
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Could not release the virtual agent", relex, this);
                }
            }
            throw cgex;

        } catch (PlanExecutionException conex){
            //any other failure is reported as a connection error.
            ROXStepFailedEvent sfe = thePR.createSFE(
                    currentStep, curSubplanIndex, ROXEvent.ERROR, conex);

            thePR.setEventMessage(sfe, ROXMessageManager.messageAsString("pe.hostconnect.HOST_ACQUIRE_CONNECT_ERROR"));
            thePR.sendEvent(sfe);
            throw conex;
        } finally {
            //even if things do not go well, we want to see the step as completed.
            thePR.sendEvent(thePR.createSCE(currentStep,curSubplanIndex));
        }
        // Whether acquisition succeeds or fails, the finally block has already sent the
        // step-completed event.
        return theVA;
    }

    public Throwable getTerminationException() {
        return mTerminationException;
    }

    public TargetID getTargetID() {
        return mVAData.getTarget().getID();
    }


    public void performTestflow() throws InterruptedException {
        testFlow();
    }

    /**
     * Records the final status under the target ID and the initial host's name; failed, ended and
     * aborted call this.
     */
    private void setTargetStatus(int inStatus)
        throws PlanExecutionException {
        mExecState.getPlanRecorder().setTargetStatus(
                mVAData.getTarget().getID(), inStatus,
                mVAData.getTarget().getInitialHost().getName());
    }

    protected void setupConfigGenerators(
            VACreationData inVAData, ExecutionState inState, VirtualAgent inAgent)
        throws CGSetupException {

        try {
            // With no config generator manager on the creation data, the state's generators are
            // left unchanged.
            if(inVAData.getCGMgr() != null) {
                inState.setCurrConfigGenerator(
                        inState.getCompiledSubplan().createCGForSubplan(
                                inVAData.getTopLevelCG(), inAgent, inState, inVAData.getCGMgr(), false));

                //this has to use the passwdSafe mode.
                inState.setCurrPasswdSafeConfigGenerator(
                        inState.getCompiledSubplan().createCGForSubplan(
                                inVAData.getTopLevelPasswdSafeCG(), inAgent, inState, inVAData.getCGMgr(), true));
            }


        } catch (PlanExecutionException ex) {
            // Wrapping the error lets getRetargetedVA tell config-generator failures apart from
            // checkout failures, and release the agent only in that case.
            throw new CGSetupException(ex);
        }
    }

    protected void updateHeartbeatPinger(boolean fAdd, Host inPhysicalHost) {
        // Hosts are tracked only when the parent context is a CompiledPlanExecutor; with any other
        // parent, nothing happens.
        if (getParent() instanceof CompiledPlanExecutor) {
            CompiledPlanExecutor cpe = (CompiledPlanExecutor) getParent();

            if (fAdd == true) {
                cpe.addHeartbeatHost(inPhysicalHost);
            }
            else {
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Finishing the PER - removing", this);
                }
                cpe.removeHeartbeatHost(inPhysicalHost);
            }
        }
    }


    /**
     * this is where all the action takes place.  this recurses down the complete plan
     * sorted tree of steps for the given subplan.
     *
     * @param inVirtualAgent the virtual agent to use for this subplan execution.
     *
     * @exception PlanExecutionException whenever an error occurs.
     * @exception InterruptedException  whenever a pause is requested.
     */
    protected void executeSteps(VirtualAgent inVirtualAgent)
            throws PlanExecutionException, InterruptedException
    {

        // Runs from the first compiled step, index 0, with no parent step and a new RegularFactory
        // on each call.
        ExecStep [] executionSteps = mExecState.getCompiledSubplan().getExecSteps();

        MultiStepExecutor.execMultiSteps(null, executionSteps, mExecState, 0,
                                         inVirtualAgent, new RegularFactory());

    }

    protected VirtualAgentManager getVirtualAgentManager() {
        return mExecState.getTaskInfo().getVirtualAgentManager();
    }

    /**
     * Removes the host from heartbeat tracking, keeps the cause for getTerminationException and
     * marks the target FAILURE. A failure to write the status is logged and not rethrown.
     */
    protected void failed(Throwable t) {
        super.failed(t);

        updateHeartbeatPinger(false, mVAData.getTarget().getPhysicalHost());

        mTerminationException = t;
        try {
            setTargetStatus(TargetStatus.FAILURE);
        } catch (PlanExecutionException pee) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error("pe.ERR_CANT_SET_TARGET_STATUS", pee, this);
            }
        }

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("PER failed", t, this);
        }
    }

    /**
     * A normal end marks the target SUCCESS; as in failed, a status write error is only logged.
     */
    protected void ended() {
        super.ended();
        try {
            setTargetStatus(TargetStatus.SUCCESS);
        } catch (PlanExecutionException pee) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error("pe.ERR_CANT_SET_TARGET_STATUS", pee, this);
            }
        }
    }

    /**
     * Follows the same steps as failed, but sends a task-aborted event first, and only when the
     * whole task was aborted rather than just this runner.
     */
    protected void aborted( ThreadAbortedException ex)
    {

        super.aborted(ex);

        updateHeartbeatPinger(false, mVAData.getTarget().getPhysicalHost());

        //send a TAE to indicate why the task was aborted, only when the
        //task itself was aborted.
        if (mExecState.getTaskInfo().getTaskWasAborted()) {
            mExecState.getPlanRecorder().sendEvent(
                    mExecState.getPlanRecorder().createTAE(getTargetID()), true);
        }

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("PER " + "Aborted: " + ex,ex,this);
        }

        mTerminationException = ex;

        try {
            setTargetStatus(TargetStatus.FAILURE);
        } catch (PlanExecutionException pee) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error("pe.ERR_CANT_SET_TARGET_STATUS", pee, this);
            }
        }
    }


    /**
     * The finally block returns the agent even when super.release throws. Clearing the targeted
     * context lets the next runner's safeRun build a fresh one for its own agent.
     */
    public void release() throws Exception {
        try {
            super.release();
        } finally {
            if (mVirtualAgent != null) {
                getVirtualAgentManager().release(
                        mVirtualAgent, this, mExecState.getTaskInfo());
            }

            mExecState.setPlanTargetedCtx(null);
        }
    }

    protected VirtualAgent getVirtualAgent() {
        return mVirtualAgent;
    }

    /**
     * Marks config-generator setup failures. Its private constructor means only this class creates
     * it, in setupConfigGenerators.
     */
    protected class CGSetupException extends PlanExecutionException {
        private CGSetupException(PlanExecutionException ex) {
            super(ex);
        }
    }

}
