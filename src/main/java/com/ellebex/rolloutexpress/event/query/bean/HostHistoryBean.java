/*
 * Builds per-task history records for one host from a joined query result, and answers status,
 * timing and identity questions about each record. HostHistoryBeanResultSetProcessor walks the
 * rows, reading event, target-status and task-info columns from each, and folds all rows of the
 * same task into a single HostHistoryBean. The bean keeps the highest status code seen across
 * those rows, along with an abort flag and the task's error and warning events, and getStatus
 * combines them into a reported status. Identity data is held in small delegate beans for task,
 * plan, user and host, and the bean's accessors forward to them.
 */
package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.event.ROXEventFactory;
import com.ellebex.rolloutexpress.event.ROXEventFactoryTable;
import com.ellebex.rolloutexpress.event.ROXStepFailedEvent;
import com.ellebex.rolloutexpress.event.TargetStatus;
import com.ellebex.rolloutexpress.event.TargetStatusTable;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.TaskInfoTable;
import com.ellebex.rolloutexpress.executor.TaskStatus;
import com.ellebex.rolloutexpress.executor.TaskStatusBean;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.ResultSetProcessor;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

public class HostHistoryBean
    implements 
        RPCSerializable,
        TaskInterface, 
        HostInterface, 
        ExecutionPlanInterface, 
        UserInterface 
    {

    /**
     * Status codes are ordered by number, and addInternalStatus relies on that order: a larger
     * code from a later row replaces a smaller one.
     */
    public static final int RUNNING            = 0;
    public static final int NORMAL             = 1;
    public static final int NORMAL_WARNINGS    = 2;
    public static final int INCOMPLETE_ABORT   = 3;
    public static final int INCOMPLETE_TIMEOUT = 4;
    public static final int INCOMPLETE_ERROR   = 5;

    /**
     * Delegate beans that hold the plan, task, user and host identity; the interface getters and
     * setters forward to them, and processResultSet replaces mTask outright.
     */
    private ExecutionPlanBean    mExecutionPlan = new ExecutionPlanBean();
    private TaskBean             mTask = new TaskBean();
    private UserBean             mUser = new UserBean();
    private HostBean             mHost = new HostBean();
    private boolean              mIsRunning = false;
    private boolean              mIsAborted = false;
    /**
     * Error and warning events gathered for the task; addErrors and addWarnings append without
     * checking for duplicates.
     */
    private LinkedList           mErrors = new LinkedList();
    private LinkedList           mWarnings = new LinkedList();
    /**
     * Starts at RUNNING, the smallest code, so the first row with a higher status replaces it.
     */
    private int                  mInternalStatus = RUNNING;


    /**
     * Turns a result set that may hold several rows per task into one HostHistoryBean per task,
     * for the host given at construction. mBeanMap finds an existing bean by task ID, relying on
     * TaskID equality and hashing, while mResults keeps the beans in the order their first row
     * appeared.
     */
    public static class HostHistoryBeanResultSetProcessor 
            extends ResultSetProcessor
    {
        Vector                  mResults = new Vector();
        ROXEventFactoryTable    mEventTable;
        TargetStatusTable       mTargetStatusTable;
        TaskInfoTable           mTaskInfoTable;
        HostID                  mHostID;
        HashMap                 mBeanMap = new HashMap();
        
        
        /**
         * The three tables decode their parts of each row; the host ID is not read from the rows
         * but is stamped onto every bean.
         */
        public HostHistoryBeanResultSetProcessor(ROXEventFactoryTable inEventFactoryTable, 
                                                 TargetStatusTable inTargetStatusTable, 
                                                 TaskInfoTable inTaskInfoTable, 
                                                 HostID inHostID) {
            super();
            mEventTable = inEventFactoryTable;
            mTargetStatusTable = inTargetStatusTable;
            mTaskInfoTable = inTaskInfoTable;
            mHostID = inHostID;
        }

        public boolean loadAssociations() {
            return false;
        }

        /**
         * Reads until the cursor is exhausted; an empty result set leaves mResults empty.
         */
        public void processResultSet(ResultSet inResultSet) 
                throws ClassMapException,
                       SQLException,
                       QueryException,
                       PersistenceManagerException {

            HostHistoryBean     theBean;
            ROXEventFactory     theEventFactory;
            TargetStatus        theTargetStatus;
            TaskInfo            theTaskInfo;
            Vector              errors;
            Vector              warnings;

            // A task's first row fills in the bean's identity, flags and its error and warning
            // lists. Every row, including the first, contributes its status.
            while (inResultSet.next()) {

                //
                //  There could be multiple rows for the same task
                //
                theEventFactory = mEventTable.retrieveObject(inResultSet);
                // All three tables read from the row the cursor is on, so each picks its own
                // columns out of the same joined row.
                theTargetStatus = mTargetStatusTable.retrieveObject(inResultSet);
                theTaskInfo = mTaskInfoTable.retrieveObject(inResultSet);

                //
                //  look in our HashMap to see if we've already seen this task
                //
                theBean = (HostHistoryBean)mBeanMap.get(theTaskInfo.getID());
                // Captured before theBean is replaced below, because after that it is never null
                // and the first-row test later in the loop could not be made.
                boolean isFirstRow = (theBean == null);
                if (theBean == null) {
                    //
                    //  This is the first time we've seen this task, so create 
                    //  it, add it to the map, and store it in the results vector
                    //
                    theBean = new HostHistoryBean();
                    mBeanMap.put(theTaskInfo.getID(), theBean);
                    // For example, rows for tasks A, B, A yield two beans in mResults, A then B,
                    // and A's second row only merges its status.
                    mResults.add(theBean);
                    //
                    //  fill in the plan id, task, user, and host data
                    //
                    theBean.setExecutionPlanID(new ExecutionPlanID(theEventFactory.getPlanID()));
                    // Assigned directly, as the nested class may reach the private field, giving
                    // the bean a TaskBean built from the row's TaskInfo.
                    theBean.mTask = new TaskBean(theTaskInfo);
                    theBean.setUserID(theTaskInfo.getRoxUser());
                    theBean.setHostID(mHostID);
                    //
                    //  now also set the preflight and aborted flags; the
                    //  number of abort events is in the last column of the row
                    //
                    theBean.setIsPreflight(theEventFactory.getIsPreflight());
                    // JDBC column indexes start at 1, so the column count is the index of the last
                    // column, where the query has to put the abort count. Any count above zero
                    // marks the task aborted.
                    int abortEvents = IntColumn.getValue(inResultSet, 
                                                         inResultSet.getMetaData().getColumnCount());
                    theBean.setIsAborted(abortEvents > 0 );
                }

                //
                //  Now set the status for this bean. This is taken from the 
                //      target_status row.
                //
                theBean.addInternalStatus(theTargetStatus.getStatus());

                //
                //  collect the error/warning events for this task
                //
                if (isFirstRow) {
                    // Fresh vectors per task keep one task's events out of another task's bean;
                    // addErrors and addWarnings then append their elements.
                    errors = new Vector();
                    warnings = new Vector();
                    // Fetched once per task, because the call fills the last two arguments with
                    // the task's warnings and errors.
                    TaskStatusBean.getErrorsAndWarnings(theTaskInfo.getID(), 
                                                        null,
                                                        null,
                                                        warnings,
                                                        errors
                                                        );
                    theBean.addErrors(errors);
                    theBean.addWarnings(warnings);
                }
            }
        }
        
        /**
         * Returns the live vector, which is filled only once processResultSet has run.
         */
        public Vector getResults() {
            return mResults;
        }
    }

    //============================================================
    //
    //  Get and Set methods
    //
    //============================================================
    public TaskStatus getTaskStatus() {
        // Null when the task bean holds no TaskInfo; the start and complete date getters guard the
        // same way.
        if (null == mTask.getTaskInfo()) return null;
        return mTask.getTaskInfo().getTaskStatus();
    }

    /**
     * For instance, rows reporting 1, then 0, then 3 leave mInternalStatus at 3; an equal or lower
     * value changes nothing.
     */
    public void addInternalStatus(int inInternalStatus) {
        //
        //  called once per row of a task; keep the highest status
        //
        if (mInternalStatus < inInternalStatus) {
            mInternalStatus = inInternalStatus;
        }
    }

    public int getInternalStatus() {
        return mInternalStatus;
    }

    public int getStatus() {
        //
        // so we use the status from target_status, but have to determine
        //      some additional info for non-running tasks (abort and errors)
        //
        switch (getInternalStatus()) {
            case RUNNING:
                if (getIsAborted()) {
                    return INCOMPLETE_ABORT;
                }
                if (!getErrors().isEmpty()) {
                    return INCOMPLETE_ERROR;
                }
                if (!getWarnings().isEmpty()) {
                    return NORMAL_WARNINGS;
                }
                return NORMAL;          
            case NORMAL:
                if (getWarnings().isEmpty()) {
                    return NORMAL;
                } else {
                    return NORMAL_WARNINGS;
                }            
            case 2:
                if (getIsAborted()) {
                    return INCOMPLETE_ABORT;
                }
                return INCOMPLETE_ERROR;
            case INCOMPLETE_ABORT:
                return RUNNING;
            default: 
                /* should never get here */
                return NORMAL;
        }
    }
    
    /**
     * Both return the live lists, so a caller that modifies them changes the bean.
     */
    public Collection getErrors() { return mErrors; }
    public Collection getWarnings() { return mWarnings; }
    public void addError(ROXStepFailedEvent inEvent) { mErrors.add(inEvent); }
    public void addWarning(ROXStepFailedEvent inEvent) { mWarnings.add(inEvent); }
    public void addErrors(Collection inErrors) { mErrors.addAll(inErrors); }
    public void addWarnings(Collection inWarnings) { mWarnings.addAll(inWarnings); }
    public TaskID getTaskID() { return mTask.getTaskID(); }
    public TaskInfo getTaskInfo() { return mTask.getTaskInfo(); }
    /**
     * Preflight state lives in the task bean; processResultSet sets it from the event factory on a
     * task's first row.
     */
    public boolean getIsPreflight() { return mTask.getIsPreflight(); }
    public void setIsPreflight(boolean isPreflight) { mTask.setIsPreflight(isPreflight); }
    public boolean preflightInUse() { return mTask.preflightInUse(); }
    public void setExecutionPlanID(ExecutionPlanID inExecutionPlanID, Application inApplication) { mExecutionPlan.setExecutionPlanID(inExecutionPlanID, inApplication); }
    public void setExecutionPlanID(ExecutionPlanID inExecutionPlanID) { mExecutionPlan.setExecutionPlanID(inExecutionPlanID); }
    public ExecutionPlanID getExecutionPlanID() { return mExecutionPlan.getExecutionPlanID(); }
    public SummaryExecutionPlan getExecutionPlan() { return mExecutionPlan.getExecutionPlan(); }
    public UserID getUserID() { return mUser.getUserID(); }
    public void setUserID(UserID inUserID) { mUser.setUserID(inUserID); }
    public String getUsername() { return mUser.getUsername(); }
    public void setUsername(String inUsername) { mUser.setUsername(inUsername); }
    public HostID getHostID() { return mHost.getHostID(); }
    public void setHostID(HostID inHostID) { mHost.setHostID(inHostID); }
    public SummaryHost getSummaryHost() { return mHost.getSummaryHost(); }
    public Date getStartDate() {
        if (null == mTask.getTaskInfo()) return null;
        return mTask.getTaskInfo().getTaskStart();
    }

    public Date getCompleteDate() {
        if (null == mTask.getTaskInfo()) return null;
        return mTask.getTaskInfo().getTaskComplete();
    }
    
    public boolean getIsRunning() { return getStatus() == RUNNING; }
    public void setIsAborted(boolean inIsAborted) { mIsAborted = inIsAborted; }
    public boolean getIsAborted() { return mIsAborted; }
    
    /**
     * Prints the raw internal status rather than the result of getStatus, and only the sizes of
     * the error and warning lists.
     */
    public String toString() {
        StringBuffer    buf = new StringBuffer();
        buf.append(HostHistoryBean.class.getName()).append("(")
                .append(super.toString()).append("\n");
        buf.append("\tPlan: ")
                .append((getExecutionPlanID() == null) ? "null" : getExecutionPlanID().toString())
                .append("\n");
        buf.append("\tTask: ")
                .append((getTaskID() == null) ? "null" : getTaskID().toString())
                .append("\n");
        buf.append("\tUser: ")
                .append((getUserID() == null) ? "null" : getUserID().toString())
                .append("\n");
        buf.append("\tHost: ")
                .append((getHostID() == null) ? "null" : getHostID().toString())
                .append("\n");
        buf.append("\tStartDate: ")
                .append((getStartDate() == null) ? "null" : getStartDate().toString())
                .append("\n");
        buf.append("\tCompleteDate: ")   
                .append((getCompleteDate() == null) ? "null" : getCompleteDate().toString())
                .append("\n");
        buf.append("\tIsRunning: ").append(getIsRunning()).append("\n");
        buf.append("\tIsAborted: ").append(getIsAborted()).append("\n");
        buf.append("\tStatus: ").append(getInternalStatus()).append("\n");
        buf.append("\tErrors: ").append(getErrors().size()).append("\n");
        buf.append("\tWarnings: ").append(getWarnings().size()).append("\n");
        return buf.toString();
    }
}
