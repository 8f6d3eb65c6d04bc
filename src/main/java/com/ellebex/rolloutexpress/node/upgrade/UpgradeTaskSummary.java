/*
 * Reduces an UpgradeTaskStatus to task-level fields plus one count per node state, so callers can
 * show progress without receiving each node's status. The package-private constructor copies the
 * task id, times, state and abort flag. It then walks the status's node enumeration once, raising
 * the counter whose constant equals each node's state. Every getter only returns a value fixed at
 * construction, and the private no-argument constructor leaves all fields at their defaults.
 */
package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

import java.util.Date;
import java.util.Enumeration;

/**
 * Immutable class that represents the summary status for an Upgrade Task.  The
 * purpose of this class is to prevent the need to transfer large amounts data 
 * such as a <code>UpgradeTaskStatus</code> when only summary information is
 * required (usually for displaying to a client).
 *  
 * @see UpgradeTaskStatus
 */
public class UpgradeTaskSummary implements RPCSerializable {

    public UpgradeTaskID getTaskID() { return mUpgradeTaskID;}

    public Date getStartTime()   { return mStartTime; }
    public Date getEndTime()   { return mEndTime; }
    public UpgradeTaskState getTaskState()   { return mTaskState; }


    /**
     * Each count is the number of nodes whose state equalled that constant when the summary was
     * built. A node whose state matches none of the ten constants adds to no count, so the counts
     * can sum to less than the status's node total.
     */
    public int getUnprocessedNodeCount()          {return mUnprocessedNodeCount;}
    public int getUpgradedNodeCount()            {return mUpgradedNodeCount;}
    public int getNotStartedNodeCount() { return mNotStartedNodeCount; }
    public int getInProgressNodeCount()   {return mInProgressNodeCount;}
    public int getUpgradingNodeCount()   {return mUpgradingNodeCount;}
    public int getActionRequiredNodeCount()   {return mActionRequiredNodeCount;}
    public int getSuccessfulNodeCount()    {return mSuccessfulNodeCount;}
    public int getFailedNodeCount()     {return mFailedNodeCount;}
    public int getPartiallyCompletedNodeCount() {return mPartiallyCompletedNodeCount; }

    public int getDeployedNodeCount()    {return mDeployedNodeCount;}

    public boolean isAborted()              {return mIsAborted;}

    //default ctr
    private UpgradeTaskSummary () {}

    /**
     * Build a summary bean from the status bean.
     *
     */
    UpgradeTaskSummary(UpgradeTaskStatus inStatus) {

        // The Date fields hold the same objects the status returns, so the summary and the status
        // share them.
        mUpgradeTaskID = inStatus.getTaskID();
        mStartTime = inStatus.getStartTime();
        mEndTime = inStatus.getEndTime();
        mTaskState = inStatus.getTaskState();
        mIsAborted = inStatus.isAborted();

        Enumeration nodes = inStatus.getNodeStatus();

        Object obj;
        UpgradeNodeStatus stat;
        UpgradeNodeState s;
        // The tests are independent ifs, so each state is checked against every constant. For
        // example, nodes SUCCESSFUL, SUCCESSFUL and FAILED leave the successful count at 2, the
        // failed count at 1 and all others at 0.
        while (nodes.hasMoreElements()) {
            obj = nodes.nextElement();
            stat = (UpgradeNodeStatus)obj;
            s = stat.getState();

            if (UpgradeNodeState.UNPROCESSED.equals(s)) mUnprocessedNodeCount++;
            if (UpgradeNodeState.UPGRADED.equals(s)) mUpgradedNodeCount++;
            if (UpgradeNodeState.NOT_STARTED.equals(s)) mNotStartedNodeCount++;
            if (UpgradeNodeState.IN_PROGRESS.equals(s)) mInProgressNodeCount++;
            if (UpgradeNodeState.UPGRADING.equals(s)) mUpgradingNodeCount++;
            if (UpgradeNodeState.SUCCESSFUL.equals(s)) mSuccessfulNodeCount++;
            if (UpgradeNodeState.FAILED.equals(s)) mFailedNodeCount++;
            if (UpgradeNodeState.ACTION_REQUIRED.equals(s)) mActionRequiredNodeCount++;
            if (UpgradeNodeState.PARTIALLY_COMPLETED.equals(s)) mPartiallyCompletedNodeCount++;

            if (UpgradeNodeState.DEPLOYED.equals(s)) mDeployedNodeCount++;
        }
    }

    private UpgradeTaskID mUpgradeTaskID;

    private Date mStartTime;
    private Date mEndTime;
    private UpgradeTaskState mTaskState;

    private int mUnprocessedNodeCount;

    private int mUpgradedNodeCount;

    private int mNotStartedNodeCount;

    private int mInProgressNodeCount;
    private int mUpgradingNodeCount;

    private int mSuccessfulNodeCount;
    private int mFailedNodeCount;
    private int mActionRequiredNodeCount;
    private int mPartiallyCompletedNodeCount;
    
    private int mDeployedNodeCount;

    private boolean mIsAborted;

}
