package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.ROXStepFailedEvent;
import com.ellebex.rolloutexpress.event.ROXTaskFailedEvent;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.TaskStatusBean;
import com.ellebex.rolloutexpress.executor.task.TaskExecutor;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.web.data.TaskStatusInfo;

import java.util.Vector;

/**
 * Servlet Bean used for Task details
 * contains the following information:
 * <UL>
 *   <LI>planName
 *   <LI>planDescription
 *   <LI>planVersion
 *   <LI>planCheckedInDate
 *   <LI>taskID
 *   <LI>isDeploymentEnabled
 *   <LI>isPreflightOnly
 *   <LI>detailedStatus
 *   <LI>isHistory
 *   <LI>isPreflightComplete
 *   <LI>cancelling
 * </UL>
 */
public class TaskInfoBean extends ServletListBean {

    //*****************************
    // Constants
    //*****************************

    protected static final String MSG_TASK_ERROR =
        "error.plans.errors_encountered";
    /**
     * Message keys for the run-type label, chosen by whether the task is preflight-only.
     */
    private static final String MSG_RUNTYPE_ACTUAL =
        "planRunHistory.runType.plan";
    private static final String MSG_RUNTYPE_PREFLIGHT =
        "planRunHistory.runType.preflight";

    protected String    mPlanID = "";
    protected String    mPlanName = "";
    protected String    mPlanDescription = "";
    protected String    mPlanVersion = "";
    protected String    mPlanCheckedInDate = "";
    protected String    mPlanCheckedInUserName = "";
    protected String    mTaskID = "";
    protected boolean   mIsPreflightOnly = false;
    protected boolean   mIsDeploymentEnabled = false;
    protected String    mDetailedStatus = "";
    protected boolean   mIsHistory = false;
    protected boolean   mIsPreflightComplete = false;
    protected boolean   mCancelling = false;
    /**
     * Defaults to true until loadTaskInfo() sets it from the task's permissions.
     */
    protected boolean   mIsUserTaskOwner = true;
    private boolean     mIsDeleteHistoryEnabled = false;

    protected final PlanInterface mPlanInterface;
    protected final UserManager mUserDBInterface;

    //**************
    // Constructor
    //**************

    /**
     * CONSTRUCTOR
     */
    public TaskInfoBean(PlanInterface planInterface, UserManager userMgr) {
        mPlanInterface = planInterface;
        mUserDBInterface = userMgr;
    }


    //****************
    // Public methods
    //****************

    public String getID() {
        // Both null and empty task IDs fall back to the inherited ID.
        if (mTaskID != null && !mTaskID.equals("")) {
            return mTaskID;
        }
        return super.getID();
    }

    //*************************
    // Public Property Getters
    //*************************

    public String getPlanID() {
        return mPlanID;
    }
    /**
     * Gets the mPlanName attribute of the TaskInfoBean class
     *
     * @return The planName value
     */
    public String getPlanName() {
        return mPlanName;
    }

    /**
     * Gets the mPlanDescription attribute of the TaskInfoBean class
     *
     * @return The planDescription value
     */
    public String getPlanDescription() {
        return mPlanDescription;
    }

    /**
     * Gets the planVersion attribute of the TaskInfoBean class
     *
     * @return The planVersion value
     */
    public String getPlanVersion() {
        return mPlanVersion;
    }

    /**
     * Gets the planCheckedInDate attribute of the TaskInfoBean class
     *
     * @return The planCheckedInDate value
     */
    public String getPlanCheckedInDate() {
        return mPlanCheckedInDate;
    }

    /**
     * Gets the planCheckedInUserName attribute of the TaskInfoBean class
     *
     * @return The planCheckedInUserName value
     */
    public String getPlanCheckedInUserName() {
        return mPlanCheckedInUserName;
    }

    /**
     * Gets the mTaskID attribute of the TaskInfoBean class
     *
     * @return The taskID value
     */
    public String getTaskID() {
        return mTaskID;
    }

    /**
     * Gets the mIsPreflightOnly attribute of the TaskInfoBean class
     *
     * @return The isPreflightOnly value
     */
    public boolean getIsPreflightOnly() {
        return mIsPreflightOnly;
    }

     /**
     * Gets the mIsDeploymentEnabled
     *
     * @return boolean indicating if live deployments are enabled
     */
    public boolean getIsDeploymentEnabled() {
        return mIsDeploymentEnabled;
    }


    /**
     * Gets the mIsHistory attribute of the TaskInfoBean class
     *
     * @return The isHistory value
     */
    public boolean getIsHistory() {
        return mIsHistory;
    }

    /**
     * Gets flag indicating if the preflight task has completed,
     * in all cases (success or failure)
     * i.e. can the preflight task be modified?
     *
     * @return The appropriate value
     */
    public boolean getIsPreflightComplete() {
        return mIsPreflightComplete;
    }

    /**
     * Gets the detailed status of the task
     */
    public String getDetailedStatus() {
        return mDetailedStatus;
    }

    /**
     * Gets the cancelling flag
     */
    public boolean getCancelling() {
        return mCancelling;
    }

    /**
     * Returns true if the curent User is the task Owner
     *
     */
    public boolean getIsUserTaskOwner() {
        return mIsUserTaskOwner;
    }

    public boolean isDeleteHistoryEnabled() {
        return mIsDeleteHistoryEnabled;
    }

    public void setTaskID(String taskID) {
        mTaskID = taskID;
    }

    public void setCancelling(boolean cancelling) {
        mCancelling = cancelling;
    }

//***********************
// Public Action Methods
//***********************
    public void loadTaskInfo(String taskID, ServletErrors errors,
                             String phase) throws EllebexException {
        // Overwrites any task ID set earlier; the bean's ID then follows this task.
        mTaskID = taskID;

        TaskInfo info = mPlanInterface.getTaskInfoForTaskID(
                                                    new TaskID(mTaskID));
        ExecutionPlan plan = info.getCompiledPlan().getTopLevelPlan();
        mPlanID = plan.getID().toString();
        mPlanName = plan.getFullName();
        mPlanDescription = plan.getDescription();
        mPlanVersion = plan.getVersionNumber().getAsString();
        mPlanCheckedInDate = Util.formatDate(plan.getTimeStamp());

        // The checked-in user is the plan's author, which can differ from the running user set
        // below.
        mPlanCheckedInUserName =
            mUserDBInterface.getUser(plan.getUserID()).getUsername();

        mIsPreflightOnly = TaskExecutor.isPreflightRunLevel(info.getRunLevel());
        mIsUserTaskOwner = PermissionChecker.hasTaskOwnerPermission(info);
        FolderID folderID = plan.getPath();
        // Delete-history permission is checked against the plan's folder, not the task.
        mIsDeleteHistoryEnabled = 
            PermissionChecker.hasDeleteHistoryOnFolder(folderID);

        TaskStatusBean tsb = mPlanInterface.taskStatusQuery(new TaskID(mTaskID));
        TaskStatusInfo tsi = new TaskStatusInfo(tsb);

        if (mIsPreflightOnly) {
            tsi.setRunType(ApplicationResources.getMessage(MSG_RUNTYPE_PREFLIGHT));
        } else {
            tsi.setRunType(ApplicationResources.getMessage(MSG_RUNTYPE_ACTUAL));
        }

        tsi.setRunningUser(mUserDBInterface.getUser(info.getRoxUser())
                                             .getUsername());

        // The cancelling flag must be set through setCancelling() before this call for it to reach
        // the status info.
        tsi.setCancelling(mCancelling);
        mIsDeploymentEnabled = tsi.getIsDeploymentEnabled();
        mDetailedStatus = tsi.getDetailedStatus(info);

        // <FIXME> this is kindof a hack
        if (tsi.getCancelMessage() != null) {
            // A cancel message is reported as the major error before any failure messages are
            // added.
            errors.setMajorError(tsi.getCancelMessage());
        }

        addFailureMessages(tsb, errors, phase);

        // History covers tasks that completed OK or failed; any other state leaves this false.
        mIsHistory = tsi.isCompletedOK() || tsi.isFailed();
        mIsPreflightComplete = tsi.getIsPreflightComplete();
    }

    private void addFailureMessages(TaskStatusBean tsb, ServletErrors errors,
                                    String phase) throws EllebexException {
        // Precondition: phase is not null. An empty phase adds no failure messages.
        if (phase.equals("")) {
            return;
        }

        Vector warnings = new Vector();
        Vector failures = new Vector();

        // Only "runlive" and "runresults" read ACTUAL-level events; every other non-empty phase
        // reads PREFLIGHT.
        boolean isDeployment = phase.equals("runlive") || phase.equals("runresults");

        tsb.getErrorsAndWarnings(isDeployment ? RunLevel.ACTUAL : RunLevel.PREFLIGHT,
                                 warnings, failures);

        // The major error key is set if there is even a single warning, not only on failures.
        if (failures.size() > 0 || warnings.size() > 0)
            errors.setMajorErrorKey(MSG_TASK_ERROR);

        // Failures are listed before warnings.
        for (int i = 0; i < failures.size(); i++) {
            processEvent(failures.get(i), errors);
        }
        for (int i = 0; i < warnings.size(); i++) {
            processEvent(warnings.get(i), errors);
        }
    }

    private void processEvent(Object event, ServletErrors errors) {
        // Events of any other type are skipped without a message.
        if (event instanceof ROXTaskFailedEvent) {
            ROXTaskFailedEvent rtfe = ((ROXTaskFailedEvent)event);
            errors.addMinorError(rtfe.getExceptionDescription());
        } else if (event instanceof ROXStepFailedEvent) {
            ROXStepFailedEvent rtse = ((ROXStepFailedEvent)event);
            errors.addMinorError(rtse.getExceptionDescription());
        }
    }

//******************
// overwritten methods
//******************

    /**
     * Generates the list
     */
    protected void generateList() throws EllebexException {
        // do nothing
    }
}
