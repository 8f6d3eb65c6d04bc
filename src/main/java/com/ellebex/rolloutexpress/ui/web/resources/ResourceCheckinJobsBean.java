/*
 * Holds the view state for a table of component check-in jobs. It loads CompCheckInInfo records,
 * either the recent ones or those for a given set of job IDs, and flattens them into parallel
 * arrays indexed by row for the JSP. generateList refreshes everything: it fetches the records and
 * rebuilds every array and the "bulk" MultiCheckbox to the same length, so they all share one row
 * index. checkInCurrent starts jobs through the export service, replaces the job IDs with the
 * started ones and regenerates. cancelCheckInJobs only calls the check-in service and leaves
 * regeneration to the caller.
 */
package com.ellebex.rolloutexpress.ui.web.resources;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.hierarchies.compexport.CompCheckInInfo;
import com.ellebex.rolloutexpress.hierarchies.compexport.CompCheckInServices;
import com.ellebex.rolloutexpress.hierarchies.compexport.ComponentExportServices;
import com.ellebex.rolloutexpress.hierarchies.compexport.SourceInfo;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCancelled;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCheckInID;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompComplete;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompError;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompPending;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompStatus;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompWasRedundant;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.ui.web.ApplicationResources;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.rolloutexpress.ui.web.compx.types.ComponentTypesListBean;
import com.ellebex.util.string.StringUtil;

import java.util.Date;
import java.util.Vector;

public class ResourceCheckinJobsBean extends ServletListBean {

    private static final CompCheckInServices sCompCheckInServices = CompCheckInServices.INSTANCE;
    private static final ComponentExportServices sComponentExportServices =
            ComponentExportServices.INSTANCE;

    /**
     * Raw records from the last generateList; each output array below is derived from these, row
     * for row.
     */
    private CompCheckInInfo[] mCheckInInfos = new CompCheckInInfo[0];

    // list of checkin job ids
    private String[] mCheckinJobIDs = new String[0];

    // per job, whether it is still running
    private boolean[] mIsJobRunnings = new boolean[0];

    /**
     * Per-row display values, filled only by generateOutputArrays.
     */
    private String[] mHostNames = new String[0];
    private String[] mResourceNames = new String[0];
    private String[] mResourceTypes = new String[0];
    private String[] mCheckinEndTimes = new String[0];

    // list of statuses, derived from each job's status
    private String[] mCheckinStatuses = new String[0];

    /**
     * Set by the action from the previousRunning parameter; this bean only stores and returns it.
     */
    private boolean mPreviousRunning = false;

    /**
     * Starts empty and is replaced on each generateList, so a reference taken before that call
     * still points to the old checkbox.
     */
    private MultiCheckbox mMultiCheckbox = new MultiCheckbox("bulk", new String[0]);

    /**
     * Localized labels resolved once when the class loads. getStatusAsString returns these
     * strings, and getHasErrors compares rows against JOB_STATUS_FAILED with equals.
     */
    public static final String JOB_STATUS_CANCELLED = ApplicationResources.getMessage(
            "resourcesCheckinJobs.cancelled"); //LOC
    public static final String JOB_STATUS_FAILED = ApplicationResources.getMessage(
            "resourcesCheckinJobs.failed"); //LOC
    public static final String JOB_STATUS_IN_PROGRESS = ApplicationResources.getMessage(
            "resourcesCheckinJobs.inprogress"); //LOC
    public static final String JOB_STATUS_SUCCEEDED = ApplicationResources.getMessage(
            "resourcesCheckinJobs.succeeded"); //LOC
    public static final String JOB_STATUS_WAS_REDUNDANT = ApplicationResources.getMessage(
            "resourcesCheckinJobs.currentasis"); //LOC

    public String[] getCheckinJobIDs() {
        return mCheckinJobIDs;
    }

    public boolean[] getIsJobRunnings() {
        return mIsJobRunnings;
    }

    public String[] getHostNames() {
        return mHostNames;
    }

    public String[] getResourceNames() {
        return mResourceNames;
    }

    public String[] getResourceTypes() {
        return mResourceTypes;
    }

    public String[] getCheckinEndTimes() {
        return mCheckinEndTimes;
    }

    public String[] getCheckinStatuses() {
        return mCheckinStatuses;
    }

    public MultiCheckbox getMultiCheckbox() {
        return mMultiCheckbox;
    }

    public boolean getPreviousRunning() {
        return mPreviousRunning;
    }

    // Setter
    public void setCheckinJobIDs(String[] jobIDs) {
        // The array is kept as given, not copied. generateList reads it to choose which jobs to
        // load and then overwrites it with the IDs of the records actually loaded.
        mCheckinJobIDs = jobIDs;
    }

    // Setter
    public void setPreviousRunning(boolean previous) {
        mPreviousRunning = previous;
    }


    public void generateList() throws EllebexException {

        // An empty ID list means show the recent check-ins; otherwise only the named jobs are
        // loaded. Example: IDs {"a","b"} fetch those two jobs, and afterward mCheckinJobIDs holds
        // the IDs in the order the service returned them.
        if (mCheckinJobIDs.length == 0) {
            mCheckInInfos = sCompCheckInServices.getRecentCheckIns();
        } else {
            mCheckInInfos = getCheckInJobs(mCheckinJobIDs);
        }
        generateOutputArrays();
    }

    private void generateOutputArrays() {
        int jobsListSize = mCheckInInfos.length;
        // All seven arrays are reallocated to the record count, so no rows from an earlier call
        // remain and every array has the same length.
        mCheckinJobIDs = new String[jobsListSize];
        mIsJobRunnings = new boolean[jobsListSize];
        mHostNames = new String[jobsListSize];
        mResourceNames = new String[jobsListSize];
        mResourceTypes = new String[jobsListSize];
        mCheckinEndTimes = new String[jobsListSize];
        mCheckinStatuses = new String[jobsListSize];

        for (int i = 0; i < jobsListSize; i++) {
            CompCheckInInfo info = mCheckInInfos[i];

            CompStatus status = info.getStatus();
            // A pending status counts as running and has an empty end time. Every other status is
            // finished, and its end time is turned into a Date and formatted by Util.formatDate.
            boolean isRunning = true;
            String endTime = "";
            if (!(status instanceof CompPending)) {
                isRunning = false;
                endTime = Util.formatDate(new Date(status.getEndTime()));
            }

            mCheckinJobIDs[i] = info.getID().toString();
            mIsJobRunnings[i] = isRunning;
            mHostNames[i] = StringUtil.normalizeEmpty(info.getHostName());
            mResourceNames[i] = info.getComponentName();
            mResourceTypes[i] = info.getComponentType();
            mCheckinEndTimes[i] = endTime;
            mCheckinStatuses[i] = getStatusAsString(status);
        }

        // The checkbox values are the job IDs in row order, so a checkbox selection maps straight
        // back to job IDs.
        mMultiCheckbox = new MultiCheckbox("bulk", mCheckinJobIDs);
    }

    /**
     * Cancels the given resource checkin jobs.
     *
     * @param jobIDs String[] job ids to cancel
     */
    public void cancelCheckInJobs(String[] jobIDs) throws EllebexException {

        // A null array does nothing. Each string is wrapped in a CompCheckInID and all are
        // cancelled in one service call. The row arrays are not refreshed here.
        if (jobIDs == null) {
            return;
        }
        int numJobs = jobIDs.length;
        CompCheckInID[] jobs = new CompCheckInID[numJobs];
        for (int i = 0; i < numJobs; i++) {
            jobs[i] = new CompCheckInID(jobIDs[i]);
        }

        sCompCheckInServices.cancel(jobs);
    }

    /**
     * Checks in the current version of the given resources and lists the started jobs.
     */
    private void checkInCurrent(ComponentID[] componentIDs) throws EllebexException {
        // Loads each component's summary to get its source info and type, and starts a check-in
        // only where ComponentTypesListBean allows it; skipped components leave no row. Example:
        // if one of three components lacks the capability, two job IDs result and only those two
        // are listed. If none qualify, the ID list is empty and generateList shows the recent
        // check-ins instead.
        if (componentIDs == null) {
            return;
        }

        int numComponents = componentIDs.length;

        Vector jobList = new Vector();
        for (int i = 0; i < numComponents; i++) {
            SummaryComponent c = componentIDs[i].getByIDQuery().selectSummaryView();
            SourceInfo si = c.getSourceInfo();
            String componentType = c.getExtendsTypeName();
            //only do it if capability allows it
            if (ComponentTypesListBean.hasCheckinCurrentCapability(componentType, si)) {
                String jobID = sComponentExportServices.checkInCurrent(componentIDs[i]).toString();
                jobList.addElement(jobID);
            }
        }
        // The collected job IDs become the list to load, replacing whatever IDs were set before.
        setCheckinJobIDs((String[]) jobList.toArray(new String[0]));
        generateList();
    }

    /**
     * Checks in the current version of the given resources and lists the started jobs.
     */
    public void checkInCurrent(String[] compIDs) throws EllebexException {
        // A null array does nothing. Otherwise each string is wrapped in a ComponentID and passed
        // to the private overload.
        if (compIDs == null) {
            return;
        }

        int numComponents = compIDs.length;

        ComponentID[] componentIDs = new ComponentID[numComponents];
        for (int i = 0; i < numComponents; i++) {
            componentIDs[i] = new ComponentID(compIDs[i]);
        }
        checkInCurrent(componentIDs);
    }

    /**
     * The checks run in this order and the first match wins. A status of none of these types
     * yields an empty string, which shows blank and is not counted by getHasErrors.
     */
    private static String getStatusAsString(CompStatus status) {
        String statusStr = "";
        if (status instanceof CompError) {
            statusStr = JOB_STATUS_FAILED;
        } else if (status instanceof CompPending) {
            statusStr = JOB_STATUS_IN_PROGRESS;
        } else if (status instanceof CompCancelled) {
            statusStr = JOB_STATUS_CANCELLED;
        } else if (status instanceof CompComplete) {
            statusStr = JOB_STATUS_SUCCEEDED;
        } else if (status instanceof CompWasRedundant) {
            statusStr = JOB_STATUS_WAS_REDUNDANT;
        }

        return statusStr;
    }

    /**
     * Wraps each ID and uses the overload of getRecentCheckIns that takes job IDs.
     */
    private CompCheckInInfo[] getCheckInJobs(String[] jobIDs) throws EllebexException {
        int numJobs = jobIDs.length;
        CompCheckInID[] checkInJobIDs = new CompCheckInID[numJobs];
        for (int i = 0; i < numJobs; i++) {
            checkInJobIDs[i] = new CompCheckInID(jobIDs[i]);
        }
        return sCompCheckInServices.getRecentCheckIns(checkInJobIDs);
    }

    /**
     * True as soon as any row is pending; an empty list gives false.
     */
    public boolean getIsRunning() {
        boolean anyJobsRunning = false;
        int numJobs = mIsJobRunnings.length;
        for (int i = 0; i < numJobs; i++) {
            if (mIsJobRunnings[i]) {
                anyJobsRunning = true;
                break;
            }
        }

        return anyJobsRunning;
    }

    /**
     * Compares against the failed label text, so it depends on getStatusAsString filling
     * mCheckinStatuses. An empty list gives false.
     */
    public boolean getHasErrors() {
        boolean anyJobsFailed = false;
        int numJobs = mCheckinStatuses.length;
        for (int i = 0; i < numJobs; i++) {
            if (mCheckinStatuses[i].equals(JOB_STATUS_FAILED)) {
                anyJobsFailed = true;
                break;
            }
        }

        return anyJobsFailed;
    }

}
