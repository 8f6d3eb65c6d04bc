package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.EmptyQueryException;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXPreflightCompleteEvent;
import com.ellebex.rolloutexpress.event.ROXTaskAbortRequestedEvent;
import com.ellebex.rolloutexpress.event.ROXTaskFailedEvent;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.TaskStatusBean;
import com.ellebex.rolloutexpress.executor.task.TaskExecutor;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.userdb.User;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.web.data.TaskStatusInfo;

import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Web bean for one plan run, meaning one task. It adds run type, running user, status and
 * completion to the plan data loaded by PlanInfoBean. Its static helpers ask the notification
 * manager about a task's events.
 */
public class PlanRunInfoBean extends PlanInfoBean {
    /**
     * Message keys for the run type: a plan run is described by
     * the message for MSG_RUNTYPE_ACTUAL, a preflight-only run by
     * the message for MSG_RUNTYPE_PREFLIGHT.
     */
    private final static String MSG_RUNTYPE_ACTUAL =
        "planRunHistory.runType.plan";
    private final static String MSG_RUNTYPE_PREFLIGHT =
        "planRunHistory.runType.preflight";


    /**
     * Set by loadPlanExecutionInfo. loadTaskExecutionDetails reads it afterwards to build the
     * detailed status.
     */
    protected TaskInfo       _taskInfo;

    ///
    ///  Main data structures
    ///

    /** The taskID (for use during drilldown) */
    final protected String _taskID;

    private String _runType;
    private boolean _isPreflightOnly;
    private String _runningUser;
    private String _status;
    private String _detailedStatus;
    private String _completion;
    private TaskStatusInfo _taskStatusInfo;
    private boolean _isDeploymentEnabled;
    /**
     * Stays false until loadPlanExecutionInfo checks delete-history permission on the plan's
     * folder.
     */
    private boolean _isDeleteHistoryEnabled = false;

    private static final TaskStatusInfoComparator _taskInfoComparator =
        new TaskStatusInfoComparator();

    public PlanRunInfoBean(String taskID,
                           PlanInterface planInterface,
                           UserManager userDBInterface) {
        super(planInterface, userDBInterface);
        _taskID = taskID;
        // Placeholder so getTaskStatusInfo is never null before loading. determineTaskStatus
        // replaces it with an object built from a live status query.
        _taskStatusInfo = new TaskStatusInfo();
    }


    /////////////////////////////////////////
    //
    //        Bean Accessors
    //
    ////////////////////////////////////////

    public String getTaskID() {
        return _taskID;
    }

    public String getRunningUser() {
        return _runningUser;
    }

    public String getRunType() {
        return _runType;
    }

    public String getStatus() {
        return _status;
    }

    public String getDetailedStatus() {
        return _detailedStatus;
    }

    public String getCompletion() {
        return _completion;
    }

    public boolean isPreflightOnly() {
        return _isPreflightOnly;
    }

    public boolean getIsDeploymentEnabled() {
        return _isDeploymentEnabled;
    }

    public TaskStatusInfo getTaskStatusInfo() {
        return _taskStatusInfo;
    }

    public boolean isDeleteHistoryEnabled() {
        return _isDeleteHistoryEnabled;
    }

    /////////////////////////////////////////
    //
    //          Loading
    //
    /////////////////////////////////////////

    /**
     *  Load information about the task.
     *
     *  @param plan  the plan to load from
     *  @param taskInfo the taskInfo to load from
     */
    public void loadPlanExecutionInfo(SummaryExecutionPlan plan,
                                      TaskInfo taskInfo,
                                      ServletInfo servletInfo)
        throws EllebexException {
        super.loadPlan(plan);

        RunLevel runLevel = taskInfo.getRunLevel();
        boolean isPreflightOnly = TaskExecutor.isPreflightRunLevel(runLevel);

        _runType = getRunType(isPreflightOnly);
        _isPreflightOnly = isPreflightOnly;

        String userName = null;

        UserID taskUserID = taskInfo.getRoxUser();
        User taskUser = mUserDBInterface.getUser(taskUserID);
        userName = taskUser.getUsername();

        // Shown when the task's user has no username.
        if(userName == null) {
            userName = "N/A";
        }

        _runningUser = userName;

        // Must run before _status and _completion are read. It replaces _taskStatusInfo, and
        // reading first would take the values from the empty placeholder.
        determineTaskStatus();

        _status = _taskStatusInfo.getShortStatus();
        _completion = _taskStatusInfo.getCompletionString();
        _taskInfo = taskInfo;

        // Get permission.
        FolderID folderID = plan.getPath();
        _isDeleteHistoryEnabled = PermissionChecker.hasDeleteHistoryOnFolder(folderID);
    }

    /**
     * Loads everything for the drilldown page from the stored task ID alone, using the top-level
     * plan of the task's compiled plan.
     */
    public void loadTaskExecutionDetails(ServletInfo servletInfo)
        throws EllebexException {
        // 1. get the TaskInfo via PlanInterface
        TaskID taskID = new TaskID(_taskID);
        TaskInfo taskInfo = mPlanInterface.getTaskInfoForTaskID(taskID);

        // 2. get the top level plan from the CompiledPlan from
        //    TaskInfo.
        ExecutionPlan plan = taskInfo.getCompiledPlan().getTopLevelPlan();

        // 3. call loadPlanExecutionInfo with the
        //    plan and the taskinfo
        loadPlanExecutionInfo(plan, taskInfo, servletInfo);

        // These setters must follow loadPlanExecutionInfo. That call fills _runningUser, _runType
        // and _taskInfo and swaps in a new _taskStatusInfo, so setting these earlier would update
        // the discarded object.
        _taskStatusInfo.setRunningUser(_runningUser);
        _taskStatusInfo.setRunType(_runType);
        _detailedStatus = _taskStatusInfo.getDetailedStatus(_taskInfo);
        _isDeploymentEnabled = _taskStatusInfo.getIsDeploymentEnabled();
    }

    /**
     * Queries by the stored task ID, not by the TaskInfo passed in. The status reflects the moment
     * of this query.
     */
    private void determineTaskStatus() throws EllebexException {
        TaskStatusBean tsb =
            mPlanInterface.taskStatusQuery(new TaskID(_taskID));

        _taskStatusInfo = new TaskStatusInfo (tsb);
    }

    public String getRunType(boolean isPreflightOnly) {
        if (isPreflightOnly) {
            return ApplicationResources.getMessage(MSG_RUNTYPE_PREFLIGHT);
        } else {
            return ApplicationResources.getMessage(MSG_RUNTYPE_ACTUAL);
        }
    }

    /**
     * Returns a comparator that can be used to sort two
     * PlanRunInfo beans
     */
    public static TaskStatusInfoComparator getComparator() {
        // One shared instance serves every sort, since the comparator keeps no state.
        return _taskInfoComparator;
    }

    /**
     * Running runs sort before finished ones. Running runs go newest start date first, and
     * finished runs go newest completion date first. A run with a null date goes after one with
     * a date, and runs with equal dates go in task ID order, so that no two runs compare equal
     * in the TreeSet that PlanRunHistoryBean sorts them in. Both arguments must be
     * PlanRunInfoBean or the casts throw ClassCastException.
     */
    private static class TaskStatusInfoComparator implements Comparator {
        public int compare (Object o1, Object o2) {
            PlanRunInfoBean p1 = (PlanRunInfoBean)o1;
            PlanRunInfoBean p2 = (PlanRunInfoBean)o2;

            TaskStatusInfo t1 = p1.getTaskStatusInfo();
            TaskStatusInfo t2 = p2.getTaskStatusInfo();

            // Sort running plans first
            if (t1.isRunning() && !t2.isRunning()) {
                return -1;
            } else if (t2.isRunning() && !t1.isRunning()) {
                return 1;
            } else if (t1.isRunning() && t2.isRunning()) {
                // Within the running plans, order the later started plans first
                return newestFirst(t1.getStartDate(), t2.getStartDate(), p1, p2);
            } else { // Neither is running
                return newestFirst(t1.getCompletionDate(), t2.getCompletionDate(), p1, p2);
            }
        }

        /**
         * The later date first and a null date last; equal or both null dates go in task ID
         * order.
         */
        private static int newestFirst(Date d1, Date d2, PlanRunInfoBean p1, PlanRunInfoBean p2) {
            if (d1 != null && d2 != null) {
                if (d1.after(d2)) {
                    return -1;
                } else if (d1.before(d2)) {
                    return 1;
                }
            } else if (d1 != null || d2 != null) {
                return (d1 == null) ? 1 : -1;
            }
            return p1.getTaskID().compareTo(p2.getTaskID());
        }
    }


    /////////////////////////////////////////
    //
    //          Static helper functions
    //
    /////////////////////////////////////////


    /**
     * Returns whether a cancel notification has been posted
     * for a task.  The answer is based on the notifications
     * queried from the notification manager.
     *
     * @returns whether a cancel notification has been posted
     */
    public static boolean wasTaskCancelRequested(NotificationRPCInterface notMgr,
                                                 TaskID taskID)
        throws EllebexException {

        // Stays false when the query finds nothing or throws EmptyQueryException.
        boolean cancelRequested = false;

        // The event acts as a query template that matches abort-requested events carrying this
        // task ID.
        ROXTaskAbortRequestedEvent abortRequestProto = new ROXTaskAbortRequestedEvent();
        abortRequestProto.setTaskID(taskID);

        Vector protos = new Vector();
        protos.add(abortRequestProto);

        try {
            Vector events = notMgr.query(protos);
            // Any match counts; the number of events does not matter.
            cancelRequested = (events.size() > 0);
        } catch(com.ellebex.rolloutexpress.event.EmptyQueryException e) {
            // no matching events, leave values as they are
        }

        return cancelRequested;
    }

    /**
     * Returns whether this is a preflight plan run, and
     * preflight failure has occured.
     *
     * @returns whether a preflight error event has been posted
     */
    public static boolean isPreflightFailed(NotificationRPCInterface notMgr,
                                            TaskID taskID)
        throws EllebexException {

        boolean failed = false;

        ROXPreflightCompleteEvent pfCompletionEventProto = new ROXPreflightCompleteEvent();
        pfCompletionEventProto.setTaskID(taskID);
        // Only severity-4 completion events match. isPreflightComplete treats that severity as the
        // preflight error case.
        pfCompletionEventProto.setSeverity(ROXEvent.ERROR);

        Vector protos = new Vector();
        protos.add(pfCompletionEventProto);

        try {
            Vector events = notMgr.query(protos);
            failed = (events.size() > 0);
        } catch(com.ellebex.rolloutexpress.event.EmptyQueryException e) {
            // no matching events, leave values as they are
        }

        return failed;
    }


    /**
     * Returns whether this is a preflight plan run, and
     * preflight has completed.
     *
     * @returns whether a preflight complete event has been posted
     */
    public static boolean isPreflightComplete(NotificationRPCInterface notMgr,
                                            TaskID taskID)
        throws EllebexException {

        // One query with three templates: completion events of severity 2, completion events of
        // severity 4, and task-failed events, all for this task.
        Vector protos = new Vector();

        ROXPreflightCompleteEvent eventProto = new ROXPreflightCompleteEvent();
        eventProto.setTaskID(taskID);
        eventProto.setSeverity(ROXEvent.INFO);
        protos.add(eventProto);

        eventProto = new ROXPreflightCompleteEvent();
        eventProto.setTaskID(taskID);
        eventProto.setSeverity(ROXEvent.ERROR);
        protos.add(eventProto);

        ROXTaskFailedEvent tfeProto = new ROXTaskFailedEvent();
        tfeProto.setTaskID(taskID);
        protos.add(tfeProto);

        try {
            boolean taskFailed = false;
            boolean preflightError = false;

            Vector events = notMgr.query(protos);
            for (Iterator i = events.iterator(); i.hasNext(); ) {
                Object evObj = i.next();

                // 1. If any non-error preflight complete event exists, then return true
                // 2. If a failure event exists AND an error preflight complete event
                //    exists, return true
                if (evObj instanceof ROXPreflightCompleteEvent) {
                    ROXPreflightCompleteEvent pfce = (ROXPreflightCompleteEvent) evObj;
                    // A severity-4 completion alone is not enough. It counts only together with a
                    // task-failed event, which is checked after the loop.
                    if (pfce.getSeverity() == ROXEvent.ERROR) {
                        preflightError = true;
                    } else {
                        // Any other matching completion event ends the scan at once, whatever else
                        // the results hold.
                        return true;
                    }
                } else if (evObj instanceof ROXTaskFailedEvent) {
                    taskFailed = true;
                }
            }
            if (taskFailed && preflightError) {
                return true;
            } else {
                return false;
            }

        } catch(EmptyQueryException e) {
            // no matching events
        }


        // Reached only when the query throws EmptyQueryException.
        return false;
    }

}
