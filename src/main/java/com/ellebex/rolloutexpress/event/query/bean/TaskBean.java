package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfo;

/**
 * Parent bean for all tasks
 *
 */
public class TaskBean extends ParentBean implements TaskInterface {

    private TaskID mTaskID;
    private TaskInfo mTaskInfo;
    private boolean mIsPreflight;
    private boolean mPreflightInUse = false;

    public TaskBean() {
        //empty.  setTaskID allows us to create invalid TaskBean objects
    }

    /**
     * inTaskInfo must be non-null. The ID comes from the info, so no lookup is needed.
     */
    public TaskBean(TaskInfo inTaskInfo) {
        mTaskInfo = inTaskInfo;
        mTaskID = inTaskInfo.getTaskID();
        setIsValid(true);
    }

    public TaskBean(Application inApplication) {
        super(inApplication);
    }

    public void setTaskID(TaskID inTaskID) {
        setTaskID(inTaskID, null);
    }

    public void setTaskID(TaskID inTaskID, Application inApplication) {
        if (null == inTaskID) {
            throw new NullPointerException();
        }

        // Setting the same ID again skips the lookup. A new ID is looked up immediately.
        if ((mTaskID == null) || !inTaskID.equals(mTaskID)) {
            mTaskID = inTaskID;
            lookupTask(inApplication);
        }
    }

    public TaskID getTaskID() {
        return mTaskID;
    }

    public TaskInfo getTaskInfo() {
        return mTaskInfo;
    }

    public boolean getIsPreflight() {
        return mIsPreflight;
    }

    public boolean preflightInUse() {
        return mPreflightInUse;
    }

    /**
     * preflightInUse records that the flag was set explicitly, even when it was set to false.
     */
    public void setIsPreflight(boolean isPreflight) {
        mIsPreflight = isPreflight;
        mPreflightInUse = true;
    }

    /**
     * On failure the bean is marked invalid and the info is null until a later lookup succeeds.
     */
    private void lookupTask(Application inApplication) {
        try {
            setApp(inApplication);
            mTaskInfo = getApp().getPlanSubsystem().getTaskInfoForTaskID(mTaskID);
            setIsValid(true);
        } catch (Exception e) {
            logError(e);
            setIsValid(false);
            mTaskInfo = null;
        }
    }

    public void doLookup() {
        try {
            // If task information changes, we want to get the new information.
            // An task wouldn't go invalid/valid and expect any other value to change
            if (Server.getApp().getNotificationManager().performLookup()) {
                lookupTask(null);
            }
        } catch (Exception e) {
            // If we have an error, we just won't update.  Not important.
        }
    }
}
