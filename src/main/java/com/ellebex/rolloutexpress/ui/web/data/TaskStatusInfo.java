package com.ellebex.rolloutexpress.ui.web.data;

import com.ellebex.rolloutexpress.event.query.bean.HostHistoryBean;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.TaskStatus;
import com.ellebex.rolloutexpress.executor.TaskStatusBean;
import com.ellebex.rolloutexpress.ui.web.ApplicationResources;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.logger.Logger;

import java.util.Date;

/**
 * Holds one task's status for display. It folds the executor's finer TaskStatus values into the
 * TASKSTATUS_* codes below and builds the localized status strings from them.
 */
public class TaskStatusInfo
{

	/**
	 * These codes are only compared for equality. Their numeric order means nothing in this class.
	 */
	public static final int TASKSTATUS_NOTSTARTED = -1;

	public static final int TASKSTATUS_RUNNING = 0;

	public static final int TASKSTATUS_COMPLETE = 10;

	public static final int TASKSTATUS_FAIL = 20;

	public static final int TASKSTATUS_ABORT = 30;

	public static final int TASKSTATUS_TIMEOUT = 40;

	protected static final String MSG_COMPLETION_STATUS_NOTRUNNING = "planRunHistory.taskCompletion.completed";

	protected static final String MSG_COMPLETION_STATUS_RUNNING = "planRunHistory.taskCompletion.running";

	// HISTORY MESSAGES

	private static final String MSG_STATUS_NORMAL = "planRunHistory.taskStatus.normal";

	private static final String MSG_STATUS_NORMAL_WARNINGS = "planRunHistory.taskStatus.normalwarn";

	private static final String MSG_STATUS_ABORT = "planRunHistory.taskStatus.abort";

	private static final String MSG_STATUS_FAILED = "planRunHistory.taskStatus.failed";

	private static final String MSG_STATUS_TIMEOUT = "planRunHistory.taskStatus.timeout";

	private static final String MSG_DETAILSTATUS_STARTED = "planRunHistory.detailedStatus.started";

	private static final String MSG_DETAILSTATUS_COMPLETED = "planRunHistory.detailedStatus.completed";

	private static final String MSG_DETAILSTATUS_NORMAL = "planRunHistory.detailedStatus.normal";

	private static final String MSG_DETAILSTATUS_NORMAL_WARNINGS = "planRunHistory.detailedStatus.normalwarn";

	private static final String MSG_DETAILSTATUS_FAILED = "planRunHistory.detailedStatus.failed";

	private static final String MSG_DETAILSTATUS_FAILED_WARNINGS = "planRunHistory.detailedStatus.failedwarn";

	private static final String MSG_DETAILSTATUS_FAILED_STOPPED = "planRunHistory.detailedStatus.abort";

	private static final String MSG_DETAILSTATUS_RUNNING = "planRunHistory.detailedStatus.running";

	// CANCEL/ABORT MESSAGES

	protected static final String MSG_TASK_CANCELLED = "error.plans.aborted";

	protected static final String MSG_TASK_CANCEL_PENDING = "error.plans.abortpending";

	protected static final String MSG_TASK_CANCEL_IGNORED = "error.plans.abortignored";

	/**
	 * Both dates default to the construction time. The no-argument constructor keeps them, and the
	 * bean constructors overwrite them with whatever the bean returns.
	 */
	private Date mCompletionDate = new Date();

	private Date mStartDate = new Date();

	private int mStatus = TASKSTATUS_NOTSTARTED;

	private int mNumErrors = 0;

	private int mNumWarnings = 0;

	private boolean mIsPreflightOnly = false;

	private String mRunningUser = "";

	private String mRunType = "";

	private boolean mPreflightComplete = false;

	private boolean mDeploymentEnabled = false;

	// true if abort was requested, whether or
	// not it was received and actually aborted
	// the plan.
	private boolean mAbortRequested = false;

	private boolean mCancelling = false;

	// CONSTRUCTOR

	/**
	 * Constructor from a host history record.
	 * 
	 * @param inInput
	 *            The info to use.
	 */
	public TaskStatusInfo(HostHistoryBean inInput)
	{
		// This constructor leaves abort-requested, preflight-complete and deployment-enabled
		// false, whatever the history record holds.
		mIsPreflightOnly = inInput.getIsPreflight();
		mCompletionDate = inInput.getCompleteDate();
		mStartDate = inInput.getStartDate();
		setStatusForTaskStatus(inInput.getStatus());
		mNumErrors = inInput.getErrors().size();
		mNumWarnings = inInput.getWarnings().size();
	}

	/**
	 * Constructor from a TaskStatusBean.
	 * 
	 * @param inInput
	 *            The info to use.
	 */
	public TaskStatusInfo(TaskStatusBean inInput)
	{
		mIsPreflightOnly = inInput.getPreflightOnly();
		mCompletionDate = inInput.getCompleteDate();
		mStartDate = inInput.getStartDate();
		setStatusForTaskStatus(inInput.getTaskStatus());
		mNumWarnings = inInput.getWarningCount();
		mNumErrors = inInput.getErrorCount();
		mAbortRequested = inInput.getTaskAbortRequested();

		// Preflight counts as complete for every status past NOT_STARTED and PREFLIGHT_RUNNING,
		// including failed and aborted runs. This flag must be set before the deployment check
		// below, which reads it.
		if (!(inInput.getTaskStatus().equals(TaskStatus.NOT_STARTED)
			|| inInput.getTaskStatus().equals(TaskStatus.PREFLIGHT_RUNNING))) {
			mPreflightComplete = true;

			if (Logger.isDebugEnabled(this)) {
				Logger.debug("Preflight complete:  task status is "
					+ inInput.getTaskStatus().toString(), this);
			}
		}

		// deployment is possible only after a successful preflight
		// of a run that is not preflight-only
		if (!inInput.getPreflightOnly() && !inInput.getPreflightFailed()
			&& mPreflightComplete) {
			mDeploymentEnabled = true;
		}
	}

	/**
	 * Constructor for a task that has not started.
	 */
	public TaskStatusInfo()
	{

	}

	/**
	 * Gets the date when the task completed.
	 * 
	 * @return Date The date.
	 */
	public Date getCompletionDate()
	{
		return mCompletionDate;
	}

	public Date getStartDate()
	{
		return mStartDate;
	}

	public int getNumWarnings()
	{
		return mNumWarnings;
	}

	public int getNumErrors()
	{
		return mNumErrors;
	}

	/**
	 * Checks to see if the task is started.
	 * 
	 * @return boolean True if started, false otherwise.
	 */
	public boolean isStarted()
	{
		return mStatus != TASKSTATUS_NOTSTARTED;
	}

	/**
	 * Checks to see if the task is completed OK.
	 * 
	 * @return boolean True if completed OK, false otherwise.
	 */
	public boolean isCompletedOK()
	{
		return mStatus == TASKSTATUS_COMPLETE;
	}

	/**
	 * Checks to see if the task is failed.
	 * 
	 * @return boolean True if failed or aborted, false otherwise.
	 */
	public boolean isFailed()
	{
		// Aborted tasks also count as failed. A caller that needs to tell the two apart must test
		// isAborted first.
		return ((mStatus == TASKSTATUS_FAIL) || (mStatus == TASKSTATUS_ABORT));
	}

	/**
	 * Checks to see if the task is running.
	 * 
	 * @return boolean True if running, false otherwise.
	 */
	public boolean isRunning()
	{
		return mStatus == TASKSTATUS_RUNNING;
	}

	/**
	 * Checks to see if the task is aborted.
	 * 
	 * @return boolean True if aborted, false otherwise.
	 */
	public boolean isAborted()
	{
		return mStatus == TASKSTATUS_ABORT;
	}

	/**
	 * Sets the running user.
	 * 
	 * @param inUser
	 *            The username to use.
	 */
	public void setRunningUser(String inUser)
	{
		mRunningUser = inUser;
	}

	/**
	 * Sets the type of run. (Deployment or preflight.)
	 * 
	 * @param inRunType
	 *            The run type to use.
	 */
	public void setRunType(String inRunType)
	{
		mRunType = inRunType;
	}

	/**
	 * Sets the cancelling status.
	 * 
	 * @param cancelling
	 *            true if cancelling, else false.
	 */
	public void setCancelling(boolean cancelling)
	{
		mCancelling = cancelling;
	}

	// MUTATORS

	/**
	 * Maps a TaskStatus to the internal status value.
	 * 
	 * @param inStatus
	 *            The status.
	 */
	private void setStatusForTaskStatus(TaskStatus inStatus)
	{

		// Both running phases map to RUNNING, COMPLETE_WARNINGS to COMPLETE and INCOMPLETE_TIMEOUT
		// to FAIL, so TASKSTATUS_TIMEOUT is never assigned. An unmatched status leaves mStatus
		// unchanged.
		if (inStatus.equals(TaskStatus.NOT_STARTED)) {
			mStatus = TASKSTATUS_NOTSTARTED;
		} else if (inStatus.equals(TaskStatus.PREFLIGHT_RUNNING)) {
			mStatus = TASKSTATUS_RUNNING;
		} else if (inStatus.equals(TaskStatus.DEPLOYMENT_RUNNING)) {
			mStatus = TASKSTATUS_RUNNING;
		} else if (inStatus.equals(TaskStatus.COMPLETE)) {
			mStatus = TASKSTATUS_COMPLETE;
		} else if (inStatus.equals(TaskStatus.COMPLETE_WARNINGS)) {
			mStatus = TASKSTATUS_COMPLETE;
		} else if (inStatus.equals(TaskStatus.INCOMPLETE_ABORT)) {
			mStatus = TASKSTATUS_ABORT;
		} else if (inStatus.equals(TaskStatus.INCOMPLETE_TIMEOUT)) {
			mStatus = TASKSTATUS_FAIL;
		} else if (inStatus.equals(TaskStatus.INCOMPLETE_ERROR)) {
			mStatus = TASKSTATUS_FAIL;
		}

	}

	/**
	 * Maps a HostHistoryBean status code to the internal status value.
	 * 
	 * @param inStatus
	 *            The status.
	 */
	private void setStatusForTaskStatus(int inStatus)
	{

		// Codes 1 and 2 both count as complete, and 4 and 5 both as failed. Any other value leaves
		// mStatus as it was, which is TASKSTATUS_NOTSTARTED when called from the constructor.
		if (inStatus == HostHistoryBean.RUNNING) {
			mStatus = TASKSTATUS_RUNNING;
		} else if (inStatus == HostHistoryBean.NORMAL) {
			mStatus = TASKSTATUS_COMPLETE;
		} else if (inStatus == HostHistoryBean.NORMAL_WARNINGS) {
			mStatus = TASKSTATUS_COMPLETE;
		} else if (inStatus == HostHistoryBean.INCOMPLETE_ABORT) {
			mStatus = TASKSTATUS_ABORT;
		} else if (inStatus == HostHistoryBean.INCOMPLETE_TIMEOUT) {
			mStatus = TASKSTATUS_FAIL;
		} else if (inStatus == HostHistoryBean.INCOMPLETE_ERROR) {
			mStatus = TASKSTATUS_FAIL;
		}

	}

	public boolean getIsPreflightComplete()
	{
		return mPreflightComplete;
	}

	public boolean getIsDeploymentEnabled()
	{
		return mDeploymentEnabled;
	}

	public boolean getAbortRequested()
	{
		return mAbortRequested;
	}

	// Messages.

	/**
	 * Gets the short status.
	 * 
	 * @return String The string describing the status.
	 */
	public String getShortStatus()
	{
		// Running and not-started tasks have no short status. A failed task always shows its error
		// count, even when it is zero. The default branch is unreachable through this class, which
		// assigns only the constants handled here.
		switch (mStatus) {
			case TASKSTATUS_COMPLETE :
				if (mNumWarnings > 0) {
					return (ApplicationResources.getMessage(
						MSG_STATUS_NORMAL_WARNINGS, Util.pluringular(""
							+ mNumWarnings, "warning", "warnings")));
				}
				return (ApplicationResources.getMessage(MSG_STATUS_NORMAL));
			case TASKSTATUS_ABORT :
				return (ApplicationResources.getMessage(MSG_STATUS_ABORT));
			case TASKSTATUS_FAIL :
				return (ApplicationResources.getMessage(MSG_STATUS_FAILED,
					Util.pluringular("" + mNumErrors, "error", "errors")));
			case TASKSTATUS_TIMEOUT :
				// NOTE this will not occur
				// right now since timeout and
				// failed are mapped to the same
				// value.
				return (ApplicationResources.getMessage(MSG_STATUS_TIMEOUT));
			case TASKSTATUS_RUNNING :
				return ("");
			case TASKSTATUS_NOTSTARTED :
				return ("");
			default :
				throw new IllegalArgumentException("Unknown status " + mStatus);
		}
	}

	/**
	 * Returns the appropriate message to be used in the completion column.
	 * 
	 * @return String
	 */
	public String getCompletionString()
	{
		// A running task shows its start date, and every other status shows its completion date.
		if (isRunning()) {
			return (ApplicationResources.getMessage(
				MSG_COMPLETION_STATUS_RUNNING, mStartDate));
		} else {
			return (ApplicationResources.getMessage(
				MSG_COMPLETION_STATUS_NOTRUNNING, mCompletionDate));
		}
	}

	/**
	 * Gets the detailed status string.
	 * 
	 * @param taskInfo
	 *            The task to use.
	 * @return String The string describing the status.
	 */
	public String getDetailedStatus(TaskInfo taskInfo)
	{
		// "Done" means anything other than running, so a task that has not started also gets a
		// completion line. The parts are joined with <br>, so the result is HTML.
		boolean done = !isRunning();
		StringBuffer sb = new StringBuffer();

		sb.append(detailedStartString(taskInfo)).append("<br>");
		if (done) {
			sb.append(detailedCompletedString(taskInfo)).append("<br>");
		}
		sb.append(detailedErrorString());

		return (sb.toString());
	}

	/**
	 * Returns the detailed start string for this object.
	 * 
	 * @param taskInfo
	 *            The task to use.
	 * @return String The string.
	 */
	private String detailedStartString(TaskInfo taskInfo)
	{
		// This default is shown when the executor cannot report its targets.
		String numStartedHosts = "0 hosts"; // just a default msg
		try {
			// Taskinfo has the target status info...
			// if the number of hosts/devices is needed
			numStartedHosts = Util.pluringular(""
				+ taskInfo.getAllTargetsStatus().length, "host", "hosts");
		} catch (PlanExecutionException pee) {
			if (Logger.isDebugEnabled(this)) {
				Logger.debug("Unable to retrieve target statuses", pee, this);
			}
		}

		String startDate = Util.formatDate(mStartDate);

		return (ApplicationResources.getMessage(MSG_DETAILSTATUS_STARTED,
			numStartedHosts, mRunningUser, startDate));
	}

	/**
	 * Returns the detailed completed string for this object.
	 * 
	 * @param taskInfo
	 *            The task to use.
	 * @return String The string.
	 */
	private String detailedCompletedString(TaskInfo taskInfo)
	{
		// This default is kept when the successful hosts cannot be retrieved.
		String numCompletedHosts = "0 hosts";

		// taskInfo has the target status info --- retrieve the
		// number of completed devices.

		try {
			numCompletedHosts = Util
				.pluringular(""
					+ taskInfo.getAllSuccessfulHosts().size(), "host", "hosts");
		} catch (PlanExecutionException pee) {
			if (Logger.isDebugEnabled(this)) {
				Logger.debug("Unable to retrieve target statuses", pee, this);
			}
		}

		// compute the elapsed time in hours and minutes
		String elapsed = null;

		// Elapsed time is truncated to whole minutes. For example 3,930 seconds gives 1 hour and 5
		// minutes. A difference of exactly 0 seconds skips the "< 1 minute" case and shows zero
		// hours and zero minutes. Either date being null gives "(unknown)".
		if ((mCompletionDate != null) && (mStartDate != null)) {
			long diff = mCompletionDate.getTime() - mStartDate.getTime();
			diff = diff / 1000; // number of seconds

			long hours = diff / 3600;
			long minutes = (diff % 3600) / 60;

			if ((diff != 0) && (diff < 60)) {
				// show anything less than a
				// minute as "< 1 minute"
				elapsed = "< 1 minute";
			} else {
				elapsed = Util.pluringular("" + hours, "hour", "hours") + " "
					+ Util.pluringular("" + minutes, "minute", "minutes");
			}
		} else {
			elapsed = "(unknown)";
		}
		String completedDate = Util.formatDate(mCompletionDate);

		return ApplicationResources.getMessage(MSG_DETAILSTATUS_COMPLETED,
			numCompletedHosts, elapsed, completedDate);
	}

	/**
	 * Returns the detailed error string for this object.
	 * 
	 * @return String The status and error string.
	 */
	private String detailedErrorString()
	{
		String status = "";

		if (isRunning()) {
			status = ApplicationResources.getMessage(MSG_DETAILSTATUS_RUNNING,
				mRunType);
		} else if (isCompletedOK()) {
			String warnings = Util.pluringular("" + mNumWarnings, "warning",
				"warnings");

			if (mNumWarnings > 0) {
				status = ApplicationResources.getMessage(
					MSG_DETAILSTATUS_NORMAL_WARNINGS, mRunType, warnings);
			} else {
				status = ApplicationResources.getMessage(MSG_DETAILSTATUS_NORMAL,
					mRunType);
			}
		} else if (isAborted()) {
			status = ApplicationResources.getMessage(
				MSG_DETAILSTATUS_FAILED_STOPPED, mRunType);
		} else // failed
		{
			// Every status that is not running, complete or aborted ends up here, including a task
			// that has not started.
			String errors = Util.pluringular("" + mNumErrors, "error", "errors");
			String warnings = Util.pluringular("" + mNumWarnings, "warning",
				"warnings");

			if (mNumWarnings > 0) {
				status = ApplicationResources.getMessage(
					MSG_DETAILSTATUS_FAILED_WARNINGS, mRunType, warnings, errors);
			} else {
				status = ApplicationResources.getMessage(MSG_DETAILSTATUS_FAILED,
					mRunType, errors);
			}
		}
		return (status);
	}

	public String getCancelMessage()
	{
		// basically, if the user has requested to cancel a task,
		// this will return a message, until the task has actually
		// halted, or until it has stopped due to some
		// normal event (eg, all the targets have finished)
		// in which case, there's no point showing the cancelling
		// status anymore.
		String cancelStatus = null;
		// An actual abort takes precedence over a pending request. If there is neither an abort
		// nor a cancel request, the method returns null, so callers must handle null.
		if (isAborted()) {
			cancelStatus = ApplicationResources.getMessage(MSG_TASK_CANCELLED);
		} else if (mAbortRequested || mCancelling) {
			if (isCompletedOK() || isFailed()) {
				// We already know the task is not aborted.
				// Thus the task's status is not meaningful among
				// other statuses. Display only the fact that an
				// abort was requested but ignored.
				cancelStatus = ApplicationResources.getMessage(MSG_TASK_CANCEL_IGNORED);
			} else {
				// the user has sent the cancel request
				// but it hasn't been processed yet.
				cancelStatus = ApplicationResources.getMessage(MSG_TASK_CANCEL_PENDING);
			}
		}

		return cancelStatus;

	}
}
