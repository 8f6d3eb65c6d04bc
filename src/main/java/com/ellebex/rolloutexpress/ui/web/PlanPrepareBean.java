/*
 * Holds the state for preparing a set of hosts and for showing the progress of that work. Hosts
 * come from one of three sources, checked in this order: a single host ID, a MultiCheckbox
 * selection, or a HostIDSet. resolveHostIDs turns the chosen hosts into display names.
 * kickOffPrepare starts the task and stores its ID. fetchOutput needs that task ID: it polls
 * per-host status into parallel arrays and sets the running flag. cancelPrepare requests a halt
 * for the same task ID.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.TaskHostStatusBean;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskStatus;
import com.ellebex.rolloutexpress.executor.TaskStatusByHost;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.ui.web.hosts.HostsBean;
import com.ellebex.util.logger.Logger;

import java.util.Iterator;

/**
 * Bean for preparing hosts: starts the prepare task, tracks its
 * per-host status and supports cancelling it.
 */
public class PlanPrepareBean extends ServletBean {

    /**
     * Single host ID; when it is non-empty it takes precedence over the checkbox selection and the
     * host set.
     */
    private String mHostID = "";
    private String mMultiLocation = "";
    /**
     * Raw selection string handed to the MultiCheckbox before its selected IDs are read.
     */
    private String mSelected = "";
    /**
     * Empty until kickOffPrepare sets it or a caller supplies it; fetchOutput and cancelPrepare
     * both build a TaskID from it.
     */
    private String mTaskID = "";
    private boolean mRunning = false;
    /**
     * This flag and mCancelling come from the request for the page to use; nothing in this class
     * sets them except their setters and cancelPrepare.
     */
    private boolean mPreviousRunning = false;

    /**
     * These six arrays are parallel: index i describes the same host in each. fetchOutput replaces
     * all of them together, and resolveHostIDs replaces only mHostNames.
     */
    private String[] mHostIDs = new String[0];
    private String[] mHostNames = new String[0];
    private String[] mHostTypes = new String[0];
    private String[] mHostDates = new String[0];
    private String[] mHostStatuses = new String[0];
    private boolean[] mHostRunnings = new boolean[0];

    private boolean mCancelling = false;
    private String mMode = "";
    private MultiCheckbox mMultiCheckbox = null;
    private HostIDSet mHostIDSet = null;

    private final PlanInterface mPlanInterface;
    private SessionManager mSessionManager = null;

    public PlanPrepareBean(PlanInterface planInf, SessionManager inSessionManager) {
        mPlanInterface = planInf;
        mSessionManager = inSessionManager;
    }


    public String getID() {
        // Falls back to the base ID until a task ID has been set.
        if (mTaskID.equals("")) {
            return super.getID();
        } else {
            return mTaskID;
        }
    }

    public String getHostID() {
        return mHostID;
    }

    public String getMultiLocation() {
        return mMultiLocation;
    }

    public String getSelected() {
        return mSelected;
    }

    public String getTaskID() {
        return mTaskID;
    }

    public boolean getRunning() {
        return mRunning;
    }

    public String[] getHostIDs() {
        return mHostIDs;
    }

    public String[] getHostNames() {
        return mHostNames;
    }

    public String[] getHostTypes() {
        return mHostTypes;
    }

    public String[] getHostDates() {
        return mHostDates;
    }

    public String[] getHostStatuses() {
        return mHostStatuses;
    }

    public boolean[] getHostRunnings() {
        return mHostRunnings;
    }

    public boolean getCancelling() {
        return mCancelling;
    }

    public boolean getPreviousRunning() {
        return mPreviousRunning;
    }


    public void setTaskID(String taskID) {
        mTaskID = taskID;
    }

    public void setHostID(String hostID) {
        mHostID = hostID;
    }

    public void setMode(String mode) {
        mMode = mode;
    }

    public void setSelected(String selected) {
        mSelected = selected;
    }

    public void setMultiLocation(String ml) {
        mMultiLocation = ml;
    }

    public void setMultiCheckbox(MultiCheckbox mc) {
        mMultiCheckbox = mc;
    }

    public void setHostIDSet(HostIDSet his) {
        mHostIDSet = his;
    }

    public void setCancelling(boolean cancelling) {
        mCancelling = cancelling;
    }

    public void setPreviousRunning(boolean previous) {
        mPreviousRunning = previous;
    }


    public void fetchOutput()
            throws EllebexException {

        // go get (unpaged) output
        TaskHostStatusBean[] thsb = mPlanInterface.taskStatusByHostQuery(new TaskID(mTaskID));
        // With no status rows the task counts as still running, and the host arrays keep their
        // previous contents, which are empty on a new bean.
        if (thsb.length == 0) {
            // no status yet; treat the task as still running
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("No beans received for task " + mTaskID, this);
            }
            mRunning = true;
            return;
        }

        // The overall task status is read from the first row only, so it must be the same on every
        // row.
        TaskStatus ts = thsb[0].getTaskInfo().getTaskStatus();
        // Not started, preflight running and deployment running all count as running; any other
        // status counts as finished.
        if (   (ts.equals(TaskStatus.PREFLIGHT_RUNNING))
            || (ts.equals(TaskStatus.DEPLOYMENT_RUNNING))
            || (ts.equals(TaskStatus.NOT_STARTED))
           ) {

            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Task status is " + ts.toString(), this);
            }
            mRunning = true;

        } else {

            mRunning = false;

        }

        mHostIDs = new String[thsb.length];
        mHostNames = new String[thsb.length];
        mHostTypes = new String[thsb.length];
        mHostDates = new String[thsb.length];
        mHostStatuses = new String[thsb.length];
        mHostRunnings = new boolean[thsb.length];

        for (int i=0; i<thsb.length; i++) {
            mHostIDs[i] = thsb[i].getSummaryHost().getID().toString();
            mHostNames[i] = thsb[i].getSummaryHost().getName();
            mHostTypes[i] = thsb[i].getSummaryHostType().getName();
            // A host with no prepared date gets an empty string rather than a formatted date.
            mHostDates[i] = thsb[i].getPreparedDate() == null ?
                "" : Util.formatDate(thsb[i].getPreparedDate());
            mHostStatuses[i] =
                hostStatusToString(thsb[i].getTaskStatusByHost());
            mHostRunnings[i] =
                hostStatusToRunning(thsb[i].getTaskStatusByHost());

        } // end for all rows


    } // end fetchOutput()


    private String hostStatusToString(TaskStatusByHost s) {

        // Error and timeout both map to the "incomplete" message, and any status not listed here
        // yields the literal "[unknown]".
        if (s.equals(TaskStatusByHost.INCOMPLETE_ABORT)) {
            return ApplicationResources.getMessage("planRunPrepare.cancelled");
        } else if (s.equals(TaskStatusByHost.INCOMPLETE_ERROR)) {
            return ApplicationResources.getMessage("planRunPrepare.incomplete");
        } else if (s.equals(TaskStatusByHost.INCOMPLETE_TIMEOUT)) {
            return ApplicationResources.getMessage("planRunPrepare.incomplete");
        } else if (s.equals(TaskStatusByHost.COMPLETE)) {
            return ApplicationResources.getMessage("planRunPrepare.completed");
        } else if (s.equals(TaskStatusByHost.IN_PROGRESS)) {
            return ApplicationResources.getMessage("planRunPrepare.inprogress");
        } else if (s.equals(TaskStatusByHost.NOT_STARTED)) {
            return ApplicationResources.getMessage("planRunPrepare.notstarted");
        } else {
            return "[unknown]";
        }

    } // end hostStatusToString(TaskStatusByHost)


    private boolean hostStatusToRunning(TaskStatusByHost s) {

        // A host counts as running only while it is in progress or has not started yet.
        if (   (s.equals(TaskStatusByHost.IN_PROGRESS))
            || (s.equals(TaskStatusByHost.NOT_STARTED))
        ) {
            return true;
        } else {
            return false;
        }

    } // end hostStatusToRunning(TaskStatusByHost)


    public void resolveHostIDs()
            throws EllebexException {

        // Uses the same source order as kickOffPrepare, so the names shown match the hosts that
        // will be prepared.
        if (!mHostID.equals("")) {

            mHostNames = new String[1];
            mHostNames[0] = HostsBean.getSummaryHostByID(new HostID(mHostID)).getName();

        } else if (mMultiCheckbox != null) {

            // The selection string must be pushed into the checkbox before getSelected is called,
            // because the IDs are derived from it.
            mMultiCheckbox.setSelected(mSelected);
            String[] selected = mMultiCheckbox.getSelected();

            if (Logger.isDebugEnabled(this)) {
                Logger.debug("MC exists.  selected count is " +
                    selected.length, this);
            }

            mHostNames = new String[selected.length];

            for (int i=0; i<selected.length; i++) {
                mHostNames[i] = HostsBean.getSummaryHostByID(selected[i]).getName();
            }

        } else {

            // When there is no host ID, no checkbox and no set, mHostNames keeps its previous
            // value.
            if (mHostIDSet != null) {

                mHostNames = new String[mHostIDSet.size()];

                int i = 0;
                // Names are filled in the set's iteration order, with a separate counter because
                // the set is not indexed.
                for (Iterator iter=mHostIDSet.iterator(); iter.hasNext(); ) {
                    HostID h = (HostID) iter.next();
                    mHostNames[i] = HostsBean.getSummaryHostByID(h).getName();
                    i++;
                }
            }
        }

    } // end resolveHostIDs()


    public void kickOffPrepare()
            throws EllebexException {

        HostIDSet his = new HostIDSet();

        // If no source applies, his stays empty and prepHosts receives an empty set.
        if (!mHostID.equals("")) {

            his.add(new HostID(mHostID));

        } else if (mMultiCheckbox != null) {

            mMultiCheckbox.setSelected(mSelected);
            String[] selected = mMultiCheckbox.getSelected();

            if (Logger.isDebugEnabled(this)) {
                Logger.debug("MC exists.  selected count is " +
                    selected.length, this);
            }

            for (int i=0; i<selected.length; i++) {

                his.add(new HostID(selected[i]));
            }

        } else {

            if (mHostIDSet != null) {
                // The set held by the bean is passed on as is, not copied into his.
                his = mHostIDSet;
            }
        }

        UserID userID = mSessionManager.getCurrentUserID();

        // The returned task identifier is kept as a string so that later refresh and cancel
        // requests can pass it back.
        mTaskID = mPlanInterface.prepHosts( his, userID ).toString();

    }


    public void cancelPrepare()
            throws EllebexException {

        // Only a halt is requested here; the per-host statuses change later and are seen through
        // fetchOutput.
        mPlanInterface.requestHalt(new TaskID(mTaskID));
        mCancelling = true;

    }

} // PlanPrepareBean
