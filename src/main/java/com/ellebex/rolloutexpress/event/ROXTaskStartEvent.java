/*
 * Records the start of a task run together with the user who started it, holding the user in a
 * UserBean alongside the shared task fields. Only the user ID is persisted and restored through
 * the factory. formatMessage builds the text from plan, preflight flag, date and user labels, each
 * falling back to the raw ID plus "*" when no name is known. The affected-target methods read
 * target status from the cached TaskInfo for this event's task ID.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.event.query.bean.UserBean;
import com.ellebex.rolloutexpress.event.query.bean.UserInterface;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

import java.util.Date;

/**
 * <code>ROXTaskStartEvent</code> represents a message representing the start
 * of executing a task.
 *
 *
 */
public class ROXTaskStartEvent
    extends    ROXTaskEvent
    implements ROXEventFactoryInterface,
               UserInterface,
               Messages,
               AffectedTarget {


    /**
     * Holds the user ID and name; all UserInterface methods delegate to it.
     */
    private         UserBean    mUser = new UserBean();


    //***************************************************
    //                   CONSTRUCTORS
    //***************************************************


    public ROXTaskStartEvent(Date               inDate,
                             String             inMessage,
                             TaskID             inTaskID,
                             ExecutionPlanID    inPlanID,
                             UserID             inUserID,
                             boolean            isPreflight) {

        super(inDate,
              inMessage,
              ROXEvent.INFO,
              inTaskID,
              inPlanID,
              isPreflight);

        // The user is set after the super call so it goes into this event's bean.
        setUserID(inUserID);
    }


    public ROXTaskStartEvent() {
        // Sets only the INFO severity, matching the full constructor; the other fields stay empty
        // until set.
        setSeverity(ROXEvent.INFO);
    }


    //***************************************************
    //          UserInterface implementation
    //***************************************************


    public UserID getUserID() {
        return mUser.getUserID();
    }


    public void setUserID(UserID inUserID) {
        mUser.setUserID(inUserID);
    }


    public String getUsername() {
        return mUser.getUsername();
    }


    public void setUsername (String inUsername) {
        mUser.setUsername(inUsername);
    }


    //***************************************************
    //          ROXEventFactoryInterface implementation
    //***************************************************


    public ROXEventFactory prepareForPersist() {
        ROXEventFactory ref = super.prepareForPersist();
        // Only the user ID is written; the username is not persisted by this class.
        ref.setUserID(getUserID());
        return ref;
    }


    public void reconstitute(ROXEventFactory inFactory) {
        super.reconstitute(inFactory);

        // A fresh bean drops any user data the instance held before, so a missing factory ID
        // leaves the user null rather than stale.
        mUser = new UserBean();
        String id = inFactory.getUserID();
        if (null != id) {
            // The ID is rebuilt from its string form only when present; the username is not
            // restored here.
            setUserID(new UserID(id));
        }
    }


    //***************************************************
    //                   INSTANCE METHODS
    //***************************************************


    public String describe() {
        return ROXMessageManager.messageAsString("event.TASKSTART_DESCRIPTION");
    }


    protected void doLookup() {
        // Only the user bean is consulted; super.doLookup() is not called here.
        mUser.doLookup();
    }


    public  String      formatMessage() {

        String  planName = "*";
        if(null != getExecutionPlanID()) {
            planName = getExecutionPlanID().toString() + "*";
        }

        if(null != getExecutionPlan()) {
            planName = getExecutionPlan().getName();
        }

        // Same fallback as the plan label: "*", then the ID plus "*", then the username when one
        // is set.
        String userName = "*";
        if(null != getUserID()) {
            userName = getUserID().toString() + "*";
        }

        if(null != getUsername()) {
            userName = getUsername();
        }

        // The argument order here is plan, preflight, date, user, which differs from the progress
        // event's order.
        return ROXMessageManager.messageAsString("event.TASKSTART_MESSAGE",
                                                 new Object[] { planName,
                                                                new Double(getIsPreflight() ? 1.0 : 0.0),
                                                                getDate(),
                                                                userName });
    }


    public TargetStatus[]   getAllAffectedTargets()
        throws PlanExecutionException {

        // Status comes from the in-memory task cache; when the task is not cached, an empty array
        // is returned rather than null.
        TaskInfo    task = TaskInfo.getTaskFromCache(getTaskID());
        if(null == task) {
            return new TargetStatus[0];
        }

        return task.getAllTargetsStatus();
    }


    public TargetStatus     getTargetStatus(TargetID inID)
        throws PlanExecutionException {

        TaskInfo    task = TaskInfo.getTaskFromCache(getTaskID());
        if(null == task) {
            // For a single target, an uncached task yields null rather than an empty result.
            return null;
        }

        return task.getTargetStatus(inID);
    }

}
