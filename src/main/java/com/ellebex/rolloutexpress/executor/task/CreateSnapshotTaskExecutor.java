package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.MultiStepExecutor;
import com.ellebex.rolloutexpress.executor.PlanAbortException;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.PlanTimeoutException;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.snapshot.AllGatherer;
import com.ellebex.rolloutexpress.executor.snapshot.SnapshotCaptureContext;
import com.ellebex.rolloutexpress.executor.snapshot.SnapshotStepsContext;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.installdb.SnapshotID;
import com.ellebex.rolloutexpress.systemmodel.plandb.CreateSnapshotStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.util.logger.Logger;

/**
 * This Task Executor is responsible for creating the snapshot.  It
 * It will create the snapshot object, traverse the dependency hierarchy
 * and gather the prepation and capture StepContexts.  It then steps through
 * the context's passing the key data off to the appropriate agents.  It is
 * important to note that for this TaskExecutor the virtual agents should not
 * be reused for any steps after this one.
 */
public class CreateSnapshotTaskExecutor extends TaskExecutor
{

    public CreateSnapshotTaskExecutor(Application        inApp,
                                      CreateSnapshotStep inOrigStep)
    {
        super(inApp, inOrigStep);
    }

    /**
     * The order is: gather the topology, create the snapshot object, bump the install order,
     * prepare, capture, then mark the snapshot installed. Cleanup runs in finally unless the plan
     * was interrupted.
     */
    protected void doTask(StepInfo      inStepInfo,
                          ExecStep      inGeneratedStep,
                          ExecutionState  inState,
                          VirtualAgent  inVirtualAgent)
        throws RPCException, InterruptedException, PlanExecutionException
    {

        CreateSnapshotStep step = (CreateSnapshotStep)inGeneratedStep;
        try
        {
            // This is declared outside the inner try so finally can read it. It stays false for
            // InterruptedException, RPCException and runtime failures, so cleanup still runs for
            // those.
            boolean wasInterrupted = false;

            //create our allgatherer that will grab all the topology infomation
            AllGatherer gatherer = new AllGatherer();
            // The traversal fills the gatherer with the prepare, capture and cleanup contexts for
            // the current component's block. A failure here happens before the inner try, so no
            // cleanup runs.
            SnapshotUtil.doSnapshotTraversal(inState,
                                             inState.getCurrCID().getComponent(),
                                             inVirtualAgent,
                                             this,
                                             step.getBlockName(),
                                             gatherer);

            try
            {

                if(Logger.isDebugEnabled(this))
                {
                    Logger.debug("executing prepare steps for "
                                 + inState.getCurrCID().getComponent().getName(),
                                 this);
                }

                // we will create the Snapshot object to be installed
                // and tag the snapshot being saved.
                SnapshotID snapshotID =
                    inVirtualAgent.createSnapshotObject(inState,
                                                        inState.getCurrInstalledComponent().getID(),
                                                        step.getBlockName());

                //increment our order
                inState.incrementSnapshotInstallOrder();
                
                // prepare the topology
                doPrepare(gatherer.getPrepareContext(), inStepInfo, inState, inVirtualAgent);

                //take the snapshot;
                doCapture(gatherer.getCaptureContext(),
                          inStepInfo,
                          inState,
                          inVirtualAgent,
                          snapshotID);

                //set the snapshot to installed.
                inVirtualAgent.setSnapshotInstalled(snapshotID);

            }
            catch(PlanAbortException pae)
            {
                //do not let it run the cleanup because it could be another unit of
                //work running on.
                wasInterrupted = true;
                // An abort skips cleanup because another unit of work may be using the same
                // system.
                throw pae;
            }

            catch(PlanTimeoutException pte)
            {
                // the plan was force fully timed out so we cannot
                // run cleanup. we would cause work to be done on the
                // system that does not belong.
                wasInterrupted = true;
                // A timeout is treated like an abort and also skips cleanup.
                throw pte;
            }
            catch(PlanExecutionException pee)
            {
                //record this information
                wasInterrupted = pee.getIsInterrupted();
                //rethow to get us to the finally
                throw pee;
            }
            finally
            {
                //do not clean up if the plan was interupted.
                // example on the plan abort this task will not know
                // if another unit of work needs to use the device and
                // can potentially leave the device in a weird state.
                //
                // on the plan timeout, the plan has already been marked
                // abort so we will get to the abort, so no need to clean.
                // This is for safty, to make certian the catch of the abort
                // did not mess up a case where the plan timeout is there and
                // another unit of work is also running on the system.

                if(wasInterrupted == false)
                {

                    // Runs after success too, not only after failure.
                    if(Logger.isDebugEnabled(this))
                    {
                        Logger.debug("executing cleanup steps for "
                             + inState.getCurrCID().getComponent().getName(),
                             this);
                    }
                    //before leaving we will always remove all the
                    //agents and clean up the directories.
                    PlanExecutionException cleanUpError =
                        doCleanUp(gatherer.getCleanupContext(),
                                  inStepInfo,
                                  inState,
                                  inVirtualAgent);

                    // An exception thrown from finally replaces any exception from the try block,
                    // and a cleanup failure also fails an otherwise successful step.
                    if(cleanUpError != null)
                    {
                        //proposag the error to the task executor.
                        throw cleanUpError;
                    }

                }
            }

        }
        catch(PersistenceManagerException pme)
        {
            // Persistence failures while creating or installing the snapshot are reported with the
            // block name.
            throw new PlanExecutionException(
                new ROXMessage("pe.ERR_CREATE_SNAPSHOT", step.getBlockName()),
                pme);
        }

    }

    /**
     * Each call consumes one unit of mLastPrepareAttempted before handling its node, so cleanup
     * nodes are consumed in pre-order and only as many run as prepares were attempted. For
     * example, with a root that has children A and B, a failure while preparing A leaves the count
     * at 2: cleanup reaches the root (2 to 1) and A (1 to 0), B returns null, and A's steps run
     * before the root's. Errors are returned rather than thrown.
     */
    private PlanExecutionException doCleanUp(final SnapshotStepsContext cleanupContext,
                                             final StepInfo inParentInfo,
                                             final ExecutionState inState,
                                             VirtualAgent inVirtualAgent)
        throws PlanExecutionException, InterruptedException, RPCException
    {

        PlanExecutionException error = null;

        // A count of zero means no prepare is left to undo.
        if(mLastPrepareAttempted <= 0)
        {
            //there was no prepare for this item.
            return error;
        }
        else
        {
            mLastPrepareAttempted--;
        }

        // The retargetable action returns the cleanup error as its result, so it is cast back
        // here.
        error =
            (PlanExecutionException)RetargetingTaskExecutorBase.performRetargetableAction(
                new RetargetingTaskExecutorBase.RetargetableAction()
                {
                    public Object execute(VirtualAgent inAgent)
                        throws InterruptedException, RPCException
                    {
                        return executeTargetCleanup(inAgent,
                                                    inState,
                                                    cleanupContext,
                                                    inParentInfo);
                    }
                }, cleanupContext.getITarget(), null, inVirtualAgent, inState,  inParentInfo);

        return error;
    }

    /**
     * Never throws PlanExecutionException and returns the last error seen instead. Children are
     * cleaned before this node's own steps, which is the reverse of the prepare order.
     */
    private PlanExecutionException
        executeTargetCleanup(VirtualAgent              inAgent,
                             ExecutionState            inState,
                             SnapshotStepsContext      cleanupContext,
                             StepInfo inParentInfo)
        throws InterruptedException, RPCException
    {

        PlanExecutionException error = null;

        try
        {
            ConfigGenerator configGen =
                this.createCGForGivenInstalledComp(inAgent,
                                                   inState,
                                                   cleanupContext.getStepArgs(),
                                                   cleanupContext.getBlock(),
                                                   cleanupContext.getIComp(),
                                                   TargetType.CURRENT,
                                                   false,
                                                   cleanupContext.getCaller());

            ConfigGenerator passSafeConfigGen =
                this.createCGForGivenInstalledComp(inAgent,
                                                   inState,
                                                   cleanupContext.getStepArgs(),
                                                   cleanupContext.getBlock(),
                                                   cleanupContext.getIComp(),
                                                   TargetType.CURRENT,
                                                   true,
                                                   cleanupContext.getCaller());

            //first depth cleanup cleanup.
            SnapshotStepsContext[]children = cleanupContext.getChildren();

            //we need to try and clean up all the children, so if a error occurs we
            //keep going and report the last error.

            PlanExecutionException cleanUpError = null;
            // Every child is attempted even after one fails. Children beyond the prepare count
            // return null without doing anything.
            for(int i = 0; i < children.length; i++)
            {
                cleanUpError =
                    doCleanUp(children[i], inParentInfo, inState, inAgent);

                if(cleanUpError != null)
                {
                    //go through the entire tree to make sure that we can continue to clean.
                    //for now just chuck the error
                    error = cleanUpError;
                }
            }
            //now cleanup the target
            MultiStepExecutor.execMultiStepsInCurrentComponent(inParentInfo,
                                                     cleanupContext.getSteps(),
                                                     inState,
                                                     0,
                                                     inAgent,
                                                     getTaskExecutorFactory(null),
                                                     cleanupContext.getIComp(),
                                                     configGen,
                                                     passSafeConfigGen,
                                                     cleanupContext.getCaller());

        }
        catch(PlanExecutionException pee)
        {
            // A failure in this node's own steps or generators overwrites any child error.
            error = pee;
        }

        return error;
    }


    /**
     * Each capture context runs on its own installed target. A null or empty array captures
     * nothing, and the first failure stops the remaining captures.
     */
    private void doCapture(final SnapshotCaptureContext captureContext[],
                           final StepInfo inParentInfo,
                           final ExecutionState  inState,
                           final VirtualAgent inVirtualAgent,
                           final SnapshotID snapshotID)
        throws PlanExecutionException, RPCException, InterruptedException
    {

        if(captureContext != null && captureContext.length > 0)
        {
            SnapshotCaptureContext context = null;

            for(int i = 0; i < captureContext.length; i++)
            {
                context = captureContext[i];
                final SnapshotCaptureContext finalContext = context;
                RetargetingTaskExecutorBase.performRetargetableAction(
                    new RetargetingTaskExecutorBase.RetargetableAction()
                    {
                        public Object execute(VirtualAgent inNewAgent)
                            throws PlanExecutionException
                        {
                            // Every capture is tagged with the same snapshot id before the agent
                            // call.
                            invokeSnapshot(finalContext, snapshotID, inNewAgent); return null;
                        }
                    }, context.getInstalledTarget(), null, inVirtualAgent, inState, inParentInfo
                    );
            }
        }

    }

    private void invokeSnapshot(SnapshotCaptureContext context, SnapshotID snapshotID,
                                VirtualAgent inVirtualAgent)
        throws PlanExecutionException
    {
        context.getSnapshotSet().setSnapshotID(snapshotID);
        inVirtualAgent.doSnapshot(context.getSnapshotSet());
    }


    /**
     * Runs the context's prepare steps on its target, then prepares the children depth first.
     */
    private void doPrepare(final SnapshotStepsContext prepareContext,
                           final StepInfo inParentInfo,
                           final ExecutionState  inState,
                           final VirtualAgent inVirtualAgent)
        throws PlanExecutionException, InterruptedException, RPCException
    {
        RetargetingTaskExecutorBase.performRetargetableAction(
                new RetargetingTaskExecutorBase.RetargetableAction()
                {
                    public Object execute(VirtualAgent inAgent)
                        throws PlanExecutionException, InterruptedException,  RPCException
                    {
                        executeTargetPrepare(inState,
                                             prepareContext,
                                             inAgent,
                                             inParentInfo);
                        return null;
                    }
                }, prepareContext.getITarget(), null, inVirtualAgent, inState, inParentInfo);
    }

    private void executeTargetPrepare(ExecutionState inState,
                                      SnapshotStepsContext prepareContext,
                                      VirtualAgent inVirtualAgent,
                                      StepInfo inParentInfo)
        throws PlanExecutionException, InterruptedException, RPCException
    {

        ConfigGenerator configGen =
            this.createCGForGivenInstalledComp(inVirtualAgent,
                                               inState,
                                               prepareContext.getStepArgs(),
                                               prepareContext.getBlock(),
                                               prepareContext.getIComp(),
                                               TargetType.CURRENT,
                                               false,
                                               prepareContext.getCaller());

        ConfigGenerator passSafeConfigGen =
            this.createCGForGivenInstalledComp(inVirtualAgent,
                                               inState,
                                               prepareContext.getStepArgs(),
                                               prepareContext.getBlock(),
                                               prepareContext.getIComp(),
                                               TargetType.CURRENT,
                                               true,
                                               prepareContext.getCaller());

        // The count is incremented before the steps run, so a prepare that fails partway still
        // gets its cleanup.
        mLastPrepareAttempted++;
        MultiStepExecutor.execMultiStepsInCurrentComponent(inParentInfo,
                                                 prepareContext.getSteps(),
                                                 inState,
                                                 0,
                                                 inVirtualAgent,
                                                 getTaskExecutorFactory(null),
                                                 prepareContext.getIComp(),
                                                 configGen,
                                                 passSafeConfigGen,
                                                 prepareContext.getCaller());

        SnapshotStepsContext[] children = prepareContext.getChildren();
        // Children are prepared after their parent, and a failure stops the remaining siblings and
        // propagates.
        for(int i= 0; i < children.length; i++)
        {
            doPrepare(children[i], inParentInfo, inState, inVirtualAgent);
        }
    }

    public String toString()
    {
        // The label comes from the original step's block name, not from the generated step.
        ROXMessage msg =
            new ROXMessage("pe.step.CREATE_SNAPSHOT",  //$NON-NLS-1$
                           new String[]{((CreateSnapshotStep)getOriginalStep())
                                        .getBlockName()});
        return msg.toString();
    }

    /**
     * Prepare increments this and cleanup decrements it, and it is not reset elsewhere in this
     * class.
     */
    private int mLastPrepareAttempted = 0;
}
