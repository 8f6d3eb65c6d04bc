/*
 * Builds per-host display data for one stepmap step of a task. loadAllHostsResults first calls
 * loadTaskInfo from the superclass. It then picks a step status query: for the filter host only if
 * that host's name resolves, otherwise for all hosts, at the ACTUAL or PREFLIGHT run level
 * depending on the phase. Each row the query returns fills index i of every array, so all arrays
 * share one length and the query's stepmap-ascending order. The getters hand out the arrays
 * themselves, and an empty result leaves the earlier values in place.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.executor.MultiStepStatusQuery;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.StepStatus;
import com.ellebex.rolloutexpress.executor.StepStatusBean;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.web.hosts.HostsBean;
import com.ellebex.util.logger.Logger;

/**
 * The view layer bean for the results of a single step of a task on all hosts,
 * optionally filtered to one host.
 */
public class PlanRunAllHostsBean extends TaskInfoBean {

	/**
	 * Holds the string "true" or "false", not a boolean, and is tested with equals further down.
	 */
	private String mFilterHostName = "";
	private String mIsFiltered = "false";

	private String mPhase = "";
	private String mStepMapID = "";

	private String mStepType = "";
	private String mStepDescription = "";
	private String[] mStepLogicalHostNames = {};
	private String[] mStepPhysicalHostNames = {};
	private String[] mStepIDs = {};
	private String[] mStepStartDates = {};
	private String[] mStepCompleteDates = {};
	private String[] mStepStatusMessages = {};
	private String[] mStepStatuses = {};
	/**
	 * Fixed at 100 for a history task and 0 otherwise, and not computed from the step statuses.
	 */
	private int mPercentageComplete = 0;
	/**
	 * Becomes true once any row shows a physical host name, so the view can add a footnote for
	 * those rows.
	 */
	private boolean mFootnoteEnabled = false;
	/**
	 * True at index i only when that row's step has child steps.
	 */
	private boolean[] mHasDetails = {};


/**
 * @param pi the PlanInterface
 * @param userMgr the UserManager
 */
public PlanRunAllHostsBean(PlanInterface pi, UserManager userMgr) {
	super(pi, userMgr);
}


public String getFilterHostName() {
	return mFilterHostName;
}


public String getIsFiltered() {
	return mIsFiltered;
}


public String getPhase()	{ return mPhase; }


public int getPercentageComplete()	{ return mPercentageComplete; }


public String getStepMapID()	{ return mStepMapID; }


public String getStepType() {
	return mStepType;
}


public String getStepDescription() {
	return mStepDescription;
}


public String[] getStepLogicalHostNames() {
	return mStepLogicalHostNames;
}


public String[] getStepPhysicalHostNames() {
	return mStepPhysicalHostNames;
}


public String[] getStepIDs() {
	return mStepIDs;
}


public String[] getStepStartDates() {
	return mStepStartDates;
}


public String[] getStepCompleteDates() {
	return mStepCompleteDates;
}


public String[] getStepStatusMessages() {
	return mStepStatusMessages;
}


public String[] getStepStatuses() {
	return mStepStatuses;
}

public boolean getFootnoteEnabled() {
	return mFootnoteEnabled;
}

public boolean[] getHasDetails()	{ return mHasDetails; }


/**
 * Load the results of one step on all hosts.
 *
 * @param taskIDStr the task ID string
 * @param filterHostName the String name of the host to filter on
 * @param phase the run phase; "runlive" and "runresults" query the actual run,
 *        anything else the preflight
 * @param inErrors the ServletErrors from the calling servlet
 * @param stepMapIDStr the String stepmap step id
 */
public void loadAllHostsResults(String taskIDStr, String filterHostName,
		String phase, ServletErrors inErrors, String stepMapIDStr)
	throws com.ellebex.rolloutexpress.EllebexException
{
	loadTaskInfo(taskIDStr, inErrors, phase);

	if (mIsHistory)	{ mPercentageComplete = 100; }
	else { mPercentageComplete = 0; }

	mStepMapID = stepMapIDStr;
	mPhase = phase;

	// Only null means all hosts; an empty filter name still counts as filtered and goes through
	// the host lookup.
	if (filterHostName != null)	{	
		mIsFiltered="true";
		mFilterHostName=filterHostName;
	} else {
		mIsFiltered="false";
		mFilterHostName="";
	}

	// Parsing through Double accepts "3.0" as 3 and truncates "3.7" to 3; a non-numeric string
	// throws NumberFormatException.
	int stepMapID = (new Double(mStepMapID)).intValue();
	MultiStepStatusQuery mssq = null;
	if (mIsFiltered.equals("true")) {
		try	{
			// If the lookup throws UIActionException, a minor error is added and mssq stays null,
			// so the unfiltered query below shows every host instead.
			HostID hid = HostsBean.getSummaryHostByName(mFilterHostName).getID();
			// Only "runlive" and "runresults" choose ACTUAL; every other phase, including an empty
			// one, gets PREFLIGHT.
			if (mPhase.equals("runlive") ||
				mPhase.equals("runresults"))	{

				mssq = MultiStepStatusQuery.stepOnAllHosts(new TaskID(mTaskID),
					hid, stepMapID, RunLevel.ACTUAL);
			} else 	{
				mssq = MultiStepStatusQuery.stepOnAllHosts(new TaskID(mTaskID),
					hid, stepMapID, RunLevel.PREFLIGHT);
			}
		}
		catch(UIActionException uiae) {
			inErrors.addMinorError(uiae.getMessage());
		}
	}

	// Reached when no filter was given or when the filter host could not be resolved.
	if (mssq == null) {
		if (mPhase.equals("runlive") ||
			mPhase.equals("runresults"))	{

			mssq = MultiStepStatusQuery.stepOnAllHosts(new TaskID(mTaskID),
				stepMapID, RunLevel.ACTUAL);
		} else 	{
			mssq = MultiStepStatusQuery.stepOnAllHosts(new TaskID(mTaskID),
				stepMapID, RunLevel.PREFLIGHT);
		}
	}

	// The superclass prepares the query with stepmap-ascending order, which fixes the row order of
	// every array.
	prepQuery(mssq, com.ellebex.rolloutexpress.executor.StepStatusQueryOrder.BY_STEPMAP_ASC);

	StepStatusBean[] steps = mssq.select();

	int numSteps = steps.length;
	// With no rows the method returns early, so type, description and the arrays keep whatever an
	// earlier load set.
	if (numSteps == 0) { return; }

	//Fetch some extraneous info that is common to all
	mStepType = com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep.
        getStepTypeStringRepresentation(steps[0].getStepInfo().getStepType());

	// Type and description are read from the first row only and are shown for every row.
	mStepDescription = steps[0].getStepInfo().getDescription();

	//Init the arrays
	mStepLogicalHostNames = new String[numSteps];
	mStepPhysicalHostNames = new String[numSteps];
	mStepIDs = new String[numSteps];
	mStepStartDates = new String[numSteps];
	mStepCompleteDates = new String[numSteps];
	mStepStatusMessages = new String[numSteps];
	mStepStatuses = new String[numSteps];
	// Cleared here so that a footnote flag from an earlier load does not carry over into this
	// result.
	mFootnoteEnabled = false;
	mHasDetails = new boolean[numSteps];
	//Loop through results and store
	for (int i = 0; i < numSteps; i++) {
		StepInfo stepInfo = steps[i].getStepInfo();
		// Each row does its own target lookup by ID, so a step on n hosts costs n extra selects.
		Target t = stepInfo.getTargetID().getByIDQuery().select();

		mStepIDs[i] = stepInfo.getStepID().toString();
		mStepStatuses[i] = Util.getLabelForStepStatus(stepInfo.getStepStatus());
		mStepStatusMessages[i] = stepInfo.getExceptionDescription();
		mStepLogicalHostNames[i] = t.getInitialHost().getName();

		// The physical name stays blank when the host did not change or the step failed in
		// preflight or on a prior error. For example, initial host A, physical host B and a
		// non-error status give "B" and turn the footnote on.
		if (t.getInitialHostID().equals(t.getPhysicalHostID()) ||
			stepInfo.getStepStatus().equals(StepStatus.PREFLIGHT_ERROR) ||
			stepInfo.getStepStatus().equals(StepStatus.PRIOR_ERROR))
		{
			mStepPhysicalHostNames[i] = "";
		} else {
			mStepPhysicalHostNames[i] = t.getPhysicalHost().getName();
			mFootnoteEnabled = true;
		}

		mStepStartDates[i] = Util.formatDate(stepInfo.getStartDate());
		mStepCompleteDates[i] = Util.formatDate(stepInfo.getCompleteDate());

		if (Logger.isDebugEnabled(this))
		Logger.debug("status is: [" + stepInfo.getStepStatus().toString() + "]",
			this);

		if (Logger.isDebugEnabled(this))
		Logger.debug("step " + i + " has children: " +
			steps[i].getStepInfo().getChildren().size(), this);

		// Entries start false from the new array and are only ever set to true here.
		if (steps[i].getStepInfo().getChildren().size() > 0)	{
			mHasDetails[i] = true;
		}
	}
}


}
