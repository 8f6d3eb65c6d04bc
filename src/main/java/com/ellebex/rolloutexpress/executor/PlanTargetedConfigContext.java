/*
 * Gives configuration generation a target host that is looked up through the task's HostResolver.
 * The HostID constructor resolves the host once and hands it to the superclass. The agent
 * constructor takes the HostID from the agent's target and the TaskInfo from the execution state.
 * Lookups by name or HostID go to that same resolver. The current target host lives in
 * mCurTargetHost: setTargetHost replaces it, and getTargetHost returns a clone of it.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.executor.target.HostResolver;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.util.logger.Logger;

public class PlanTargetedConfigContext extends TargetedConfigContext {

    private TaskInfo mTaskInfo;
    private Host     mCurTargetHost;

    public PlanTargetedConfigContext(VirtualAgent inAgent,
                                     ExecutionState inState)
               throws PlanExecutionException
    {
        this(inAgent.getTarget().getCurrentHostID(),
             inState.getTaskInfo());
    }


    public PlanTargetedConfigContext(HostID inTargetHost,
                                     TaskInfo inTaskInfo)
               throws PlanExecutionException
    {
        super(resolveHost(inTargetHost, inTaskInfo.getHostResolver()));

        mTaskInfo = inTaskInfo;

        // Calls super.getTargetHost because this class overrides getTargetHost. At this point
        // mCurTargetHost is still null, so the override would fail if it were called here.
        setTargetHost(super.getTargetHost());
    }


    public Host getHost(String hostName)
        throws PersistenceManagerException,
               RPCException
    {
        return mTaskInfo.getHostResolver().getHost(hostName);
    }


    public Host getHost(HostID hostID)
        throws PersistenceManagerException,
               RPCException
    {
        return mTaskInfo.getHostResolver().getHost(hostID);
    }


    public Host getTargetHost() {
        // Returns a clone rather than the stored field. A setTargetHost call is therefore the way
        // to change the current target.
        Host theHost = (Host)mCurTargetHost.clone();
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("targetHost is " + theHost.getName(), this);
        }
        return theHost;
    }


    public void setTargetHost(Host inHost) {
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Resetting targetHost to " + inHost.getName(), this);
        }
        mCurTargetHost = inHost;
    }

    private static Host resolveHost(HostID inHostID, HostResolver inResolver)
        throws PlanExecutionException
    {
        try {
            return inResolver.getHost(inHostID);
        }
        catch (CommandException ex) {
            throw new PlanExecutionException(ex);
        }
    }

}
