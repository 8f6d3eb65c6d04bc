package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Immutable class that represents the status for an upgrade task,
 * including the status of each node being upgraded.
 *
 */
public class UpgradeTaskStatus implements RPCSerializable {

    /**
     * does nothing
     */
    private UpgradeTaskStatus() {
    }

    /**
     * Copies the task's fields once, at construction. Node statuses are not taken from the task.
     * The caller must add them afterwards through addStatus.
     */
    UpgradeTaskStatus(UpgradeTask inTask) {
        mID         = inTask.getTaskID();
        mAborted    = inTask.isTaskAborted();
        mDetail     = inTask.getDetail();
        mStartTime  = inTask.getStartTime();
        mEndTime    = inTask.getEndTime();
        mTaskState  = inTask.getTaskState();
    }

    /**
     * Appends in call order with no null or duplicate check, so getNumNodes counts every call.
     */
    void addStatus( UpgradeNodeStatus inStatus ) {
        mNodeStatus.add(inStatus);
    }

    public String toString() {
        return "UpgradeTaskStatus:id=" + mID +
               ":state=" + mTaskState +
               ":aborted=" + mAborted +
               ":detail=" + mDetail;
    }

    /**
     * @return true if the task is complete
     */
    public boolean isComplete()
    {
        // The constant is on the left, so a null task state yields false rather than a
        // NullPointerException.
        return UpgradeTaskState.COMPLETED.equals(getTaskState());
    }

    /**
     * @return the number of nodes for this task
     */
    public int getNumNodes()
    {
        return mNodeStatus.size();
    }

    /**
     * @return enumeration of {@link UpgradeNodeStatus} for each host
     * being upgraded by this task
     */
    public Enumeration getNodeStatus()
    {
        // The enumeration walks the vector itself, not a copy, so a later addStatus is visible to
        // it.
        return mNodeStatus.elements();
    }

    /**
     * @return the task id
     */
    public UpgradeTaskID getTaskID()
    {
        return mID;
    }

    /**
     * @return the number of nodes currently at the specified state
     */
    public int getNumHostsWithStatus(UpgradeNodeState inState)
    {
        // inState must not be null, because equals is called on it. A node whose state is null is
        // never counted.
        int cnt = 0;
        UpgradeNodeStatus status;
        Enumeration e = getNodeStatus();
        while(e.hasMoreElements()) {
            status = (UpgradeNodeStatus)e.nextElement();
            if (inState.equals(status.getState())) {
                cnt++;
            }
        }
        return cnt;
    }
    
    /**
     * @return an array of all {@link UpgradeNodeStatus} for each node being 
     *         upgraded by this task
     */
    public UpgradeNodeStatus[] getAllNodeStatus() {
        // The array is sized exactly, so toArray fills it and returns it. No nodes gives a
        // zero-length array.
        return
            (UpgradeNodeStatus[])mNodeStatus.toArray(
                new UpgradeNodeStatus[mNodeStatus.size()]);
    }

    /**
     * @return true if the task was aborted
     */
    public boolean isAborted() {
        return mAborted;
    }

    /**
     * @return the detailed reason for failure
     */
    public String getDetail() {
        return mDetail;
    }

    /**
     * @return the start time of the upgrade task
     */
    public Date getStartTime() {
        return mStartTime;
    }

    /**
     * @return the end time of the upgrade task
     */
    public Date getEndTime() {
        return mEndTime;
    }

    /**
     * @return the task state
     */
    public UpgradeTaskState getTaskState() {
        return mTaskState;
    }

    /**
     * Compute an <code>UpgradeTaskSummary</code> object which contains the task
     * information without individual node status.
     * 
     * @return an <code>UpgradeTaskSummary</code> for this task
     */
    public UpgradeTaskSummary computeUpgradeTaskSummary() {
        return new UpgradeTaskSummary(this);
    }

    private Vector mNodeStatus = new Vector();
    private UpgradeTaskID mID;
    private boolean mAborted;
    private String mDetail;
    private Date mStartTime;
    private Date mEndTime;
    private UpgradeTaskState mTaskState;
}
