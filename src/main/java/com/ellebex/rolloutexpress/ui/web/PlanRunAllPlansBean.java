package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.executor.TaskStatus;
import com.ellebex.rolloutexpress.executor.query.MultiRunningPlanQuery;
import com.ellebex.rolloutexpress.persist.Visibility;

/**
 * The view layer bean for PlanRunAllPlansBean, which is used on the filtered lists
 * of "runall" plans and tasks.
 *
 * <br>
 * <table border="1">
 * <tr><td>Target of Use:</td><td>"Run all" plans filtered list view</td></tr>
 * </table>
 *
 * @see com.ellebex.rolloutexpress.ui.web.PlanRunAllPlansAction
 */
public class PlanRunAllPlansBean extends ServletListBean {

	private static final String MSG_COMPLETION_STATUS_RUNNING =
		"homePage.taskCompletion.running";

	private String[] mNames = {};
	private String[] mPlanIDs = {};
	private String[] mTaskIDs = {};
	private String[] mVersions = {};
	private String[] mCompletedTimes = {};
	private boolean[] mIsRunning = {};
	private boolean[] mIsHidden = {};
	/**
	 * This starts with no IDs until generateList builds the real one.
	 */
	private MultiCheckbox mMultiCheckbox = new MultiCheckbox("bulk", new String[0]);
	private String mMode = "";

public PlanRunAllPlansBean() {
	super();
}


public String[] getNames()  { return this.mNames; }


public String[] getPlanIDs() { return this.mPlanIDs; }

public String[] getTaskIDs() { return this.mTaskIDs; }


public String[] getVersions() { return this.mVersions; }


public String[] getCompletedTimes() { return this.mCompletedTimes; }


public boolean[] getIsRunning()  { return this.mIsRunning; }


public boolean[] getIsHidden() { return this.mIsHidden; }

public MultiCheckbox getMultiCheckbox() {
	return this.mMultiCheckbox;
}


public String getMode() { return this.mMode; }


public void setMode(String in) { this.mMode = in; }


/**
 * Grab the list of run all plans and generate the output bean arrays
 */
public void generateList() throws EllebexException {
	MultiRunningPlanQuery q = MultiRunningPlanQuery.allPlans();

	if (getShowHidden()) {
		// A null visibility filter returns both hidden and visible plans.
		q.setVisibilityFilter(null);
	} else {
	    q.setVisibilityFilter(com.ellebex.rolloutexpress.persist.Visibility.VISIBLE);
    }

	q.setCategoryFilter(getCategoryFilter());

	//Set the order
	com.ellebex.rolloutexpress.event.query.bean.RunningPlanBean[] beans;
	// Rows are sorted newest first by date.
	prepQuery(q,
		com.ellebex.rolloutexpress.executor.query.RunningPlanQueryOrder.BY_DATE_DSC);

	beans = q.select();

	generateOutputArrays(beans);
}


/**
 * Takes a list of MultiRunningPlanQuery results and puts them into arrays for
 * rapid iterating by JSP
 *
 * @param inRunAllBeans the bean array
 */
private void generateOutputArrays(com.ellebex.rolloutexpress.
                                  event.query.bean.RunningPlanBean[] inRunAllBeans)
{

	int numPlans = inRunAllBeans.length;

	//Init the arrays
	this.mNames = new String[numPlans];
	// All arrays are parallel and sized to the result count: index i is the same plan in each. An
	// empty result leaves them empty.
	this.mPlanIDs = new String[numPlans];
	this.mTaskIDs = new String[numPlans];
	this.mVersions = new String[numPlans];
	this.mCompletedTimes = new String[numPlans];
	this.mIsRunning = new boolean[numPlans];
	this.mIsHidden = new boolean[numPlans];

	for (int i = 0; i < numPlans; i++) {

		this.mNames[i] = inRunAllBeans[i].getExecutionPlan().getFullName();
		this.mPlanIDs[i] = inRunAllBeans[i].getExecutionPlanID().toString();
		this.mTaskIDs[i] = inRunAllBeans[i].getTaskID().toString();
		this.mVersions[i] = inRunAllBeans[i].getExecutionPlan().getVersionNumber().getAsString();
		// This is true only for HIDDEN plans; any other visibility counts as shown.
		this.mIsHidden[i] = inRunAllBeans[i].getExecutionPlan().getVisibility().equals(
			Visibility.HIDDEN);

		//Set Running status
		this.mIsRunning[i] =
			mapTaskStatusToRunning(inRunAllBeans[i].getTaskStatus());

		//Set Completed times
		if (this.mIsRunning[i]) {
			// Running rows show a message built from the start date instead of a completion time.
			this.mCompletedTimes[i] =
				ApplicationResources.getMessage(
					MSG_COMPLETION_STATUS_RUNNING,
					inRunAllBeans[i].getStartDate());
		} else {
			this.mCompletedTimes[i] = com.ellebex.rolloutexpress.
				ui.web.Util.formatDate(inRunAllBeans[i].getCompleteDate());
		}
	}

	// Each checkbox value is a task ID, in the same order as mTaskIDs.
	this.mMultiCheckbox =
		new MultiCheckbox("bulk", this.mTaskIDs);
}


/**
 * Maps the TaskStatus to "running or not running" for use in JSP
 * as a boolean
 *
 * @param inTaskStatus the task status to check
 * @return true if this is a running status
 */
boolean mapTaskStatusToRunning(TaskStatus inTaskStatus){
	// NOT_STARTED counts as running too; every other status counts as not running. The status must
	// not be null.
	if (inTaskStatus.equals(TaskStatus.PREFLIGHT_RUNNING) ||
		inTaskStatus.equals(TaskStatus.DEPLOYMENT_RUNNING) ||
		inTaskStatus.equals(TaskStatus.NOT_STARTED))
	{
		return true;
	}
	return false;
}


/**
 * Plans on this list can always be hidden.
 */
public boolean getCanBeHidden() { return true; }


}
