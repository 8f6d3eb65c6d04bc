package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.installdb.Snapshot;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;

/**
 * Executor for the {@link RemoveSnapshotStep}.
 */
public class RemoveSnapshotTaskExecutor extends TaskExecutor {

    /**
     * Creates a new <code>RemoveSnapshotTaskExecutor</code>.
     * @param inApp the <code>Application</code> subclass.
     * @param inOrigStep The step to get executed.
     */
    public RemoveSnapshotTaskExecutor(Application inApp, ExecStep inOrigStep){
        super(inApp,inOrigStep);
    }

    /**
     * Removes the {@link Snapshot} from every host visited to create it.
     * @param inStepInfo     the step info for the current step being executed
     * @param inGeneratedStep the step holding the snapshot to remove
     * @param inState        the current state of the task being executed
     * @param inVirtualAgent the current agent
     */
    protected void doTask(final StepInfo inStepInfo,
                          final ExecStep inGeneratedStep,
                          final ExecutionState      inState,
                          final VirtualAgent inVirtualAgent)
        throws PlanExecutionException, InterruptedException, RPCException {

        // A ClassCastException is thrown if the generated step is not a RemoveSnapshotStep.
        RemoveSnapshotStep removeSnapshotStep = (RemoveSnapshotStep)
                inGeneratedStep;
        Snapshot snapshot = removeSnapshotStep.getSnapshot();
        doRemove(snapshot, inStepInfo, inState, inVirtualAgent);
    }

    ////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////
    /**
     * Implementation of doTask that removes the snapshot.
     */
    private void doRemove(Snapshot inSnapshot,
                          final StepInfo inParentInfo,
                          final ExecutionState inState,
                          final VirtualAgent inVirtualAgent)
        throws PlanExecutionException, RPCException, InterruptedException {
        
        try {
            // The hosts come from the snapshot's ID, meaning the hosts visited when it was
            // created, not from the current target.
            HostID[] hosts = inSnapshot.getID().getVisitedHosts();
            // A null or empty host list does nothing and succeeds, with no error.
            if (hosts != null && hosts.length>0) {
                for (int i = 0; i < hosts.length; i++) {
                    // The hosts are handled in order. A failure on one host propagates and skips
                    // the remaining hosts.
                    final Host host = inState.getTaskInfo().getHostResolver().getHost(hosts[i]);
                    // Each purge runs through the retargeting helper with an agent for that host,
                    // rather than directly on inVirtualAgent.
                    RetargetingTaskExecutorBase.performRetargetableAction(
                        new RetargetingTaskExecutorBase.RetargetableAction() {
                            public Object execute(VirtualAgent inNewAgent) throws PlanExecutionException {
                                // purgeSnapshots takes no argument, so this snapshot is not named
                                // in the call made to each host.
                                inNewAgent.purgeSnapshots();
                                // No result is needed from the action.
                                return null;
                            }
                        }, null, host, inVirtualAgent, inState, inParentInfo);
                }
            }
        } catch (PersistenceManagerException e) {
            // Persistence failures from host lookup or the snapshot ID are reported as a plan
            // execution error.
            throw new PlanExecutionException(e);
        }
    }

    /**
     * Overrides this Object's toString method.
     * @return a String describing this step with the snapshot name.
     */
    public String toString(){
        // Falls back to the empty string when the snapshot or its name is null. Steps parsed from
        // XML have no snapshot, so toString never fails on them.
        String blockName = null;
        Snapshot snapshot = ((RemoveSnapshotStep)getOriginalStep()).getSnapshot();
        if (snapshot != null) {
            blockName = snapshot.getName();
        }
        if (blockName == null) {
            blockName = "";
        }
        ROXMessage msg = new ROXMessage("pe.step.REMOVE_SNAPSHOT",
                                         blockName);
        return msg.toString();
    }
}
