package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.event.NotificationManagerException;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.ui.web.data.TaskStatusInfo;

/**
 * A data object that loads and stores information regarding a host's 
 * deployment history.
 */
public class HostHistoryBean {

    /**
     * All eight arrays are parallel: index i in each one describes the same history entry. They
     * start empty, so the getters return zero-length arrays, never null, before loadHostHistory
     * runs.
     */
    private String[] mActionTypes = new String[0];
    private String[] mPlanNames = new String[0];
    private String[] mPlanVersions = new String[0];
    private String[] mUserNames = new String[0];
    private String[] mCompleteds = new String[0];
    private String[] mStatuses = new String[0];
    private String[] mTaskIDs = new String[0];
    private boolean[] mIsRunning = new boolean[0];

    private NotificationRPCInterface    mNotMgr = null;


    /**
     * Construct a new HostHistoryBean with the given NotificationRPCInterface.
     * @param notMgr The NotificationRPCInterface.
     */
    public HostHistoryBean(NotificationRPCInterface notMgr) {
        mNotMgr = notMgr;
    }


    /**
     * Get the set of Action types ("preflight" or "plan") for this host.
     * @return The Action types.
     */
    public String[] getActionTypes() {
        return mActionTypes;
    }


    /**
     * Get the set of plan names for this host.
     * @return The plan names.
     */
    public String[] getPlanNames() {
        return mPlanNames;
    }


    /**
     * Get the set of plan versions for this host.
     * @return The plan versions.
     */
    public String[] getPlanVersions() {
        return mPlanVersions;
    }


    /**
     * Get the set of user names for this host.
     * @return The user names.
     */
    public String[] getUserNames() {
        return mUserNames;
    }


    /**
     * Get the set of completion status strings for this host.
     * @return The completion status strings.
     */
    public String[] getCompleteds() {
        return mCompleteds;
    }


    /**
     * Get the set of status strings for this host.
     * @return The status strings.
     */
    public String[] getStatuses() {
        return mStatuses;
    }


    /**
     * Get the set of task ID strings for this host.
     * @return The task ID strings.
     */
    public String[] getTaskIDs() {
        return mTaskIDs;
    }


    /**
     * Get the set of running flags for this host.
     * @return The running flags.
     */
    public boolean[] getIsRunning() {
        return mIsRunning;
    }


    /**
     * Get the set of needsAttention flags for this host; these are the
     * running flags.
     * @return The needsAttention flags.
     */
    public boolean[] getNeedsAttentions() {
        // This returns the running flags: an entry needs attention exactly when it is still
        // running. Both getters hand out the same array instance.
        return mIsRunning;
    }


    /**
     * Load the deployment history for this host into this data object.
     * @param hostID The host ID to query for.
     * @throws RPCException If an RPC-related error occurs.
     * @throws NotificationManagerException If another notification
     *   manager error occurs.
     */
    public void loadHostHistory(String hostID)
        throws RPCException, NotificationManagerException
    {
        // The fully qualified name is needed because the query bean has the same simple name as
        // this class. Converting to a typed array lets each entry be indexed alongside the output
        // arrays.
        com.ellebex.rolloutexpress.event.query.bean.HostHistoryBean[] hostTasks =
            (com.ellebex.rolloutexpress.event.query.bean.HostHistoryBean[])
                mNotMgr.queryHostHistory(new HostID(hostID))
                    .toArray(new com.ellebex.rolloutexpress.event.query.bean.HostHistoryBean[0]);

        // reserve memory
        int len = hostTasks.length;
        // Every array is replaced rather than appended to, so a reload discards earlier history. A
        // host with no history leaves all eight arrays zero-length.
        mActionTypes = new String[len];
        mPlanNames = new String[len];
        mPlanVersions = new String[len];
        mUserNames = new String[len];
        mCompleteds = new String[len];
        mStatuses = new String[len];
        mTaskIDs = new String[len];
        mIsRunning = new boolean[len];

        // fill up the regular arrays
        for (int i = 0; i < len; i++) {
            // Only two action types are ever produced: "preflight" for preflight entries,
            // otherwise "plan".
            mActionTypes[i] = 
                hostTasks[i].getIsPreflight()
                ? "preflight"
                : "plan";
            mPlanNames[i] = 
                hostTasks[i].getExecutionPlan().getFullName();
            mPlanVersions[i] =
                hostTasks[i].getExecutionPlan().getVersionNumber()
                    .getAsString();
            mUserNames[i] = hostTasks[i].getUsername();
            mTaskIDs[i] = hostTasks[i].getTaskID().toString();
            // Completion text, short status and the running flag all come from one TaskStatusInfo
            // per entry, so the three stay consistent for that row.
            TaskStatusInfo tsi = new TaskStatusInfo(hostTasks[i]);
            mCompleteds[i] = tsi.getCompletionString();
            mStatuses[i] = tsi.getShortStatus();
            mIsRunning[i] = tsi.isRunning();
        }
    }

}
