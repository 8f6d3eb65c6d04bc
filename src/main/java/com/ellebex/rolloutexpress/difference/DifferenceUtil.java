package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBAgentInterface;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.event.ROXDifferenceEvent;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.executor.HostsUnpreparedException;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringUtil;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Vector;

/**
 * Static helper methods for the difference subsystem.
 */
public final class DifferenceUtil {

    //-------------------------------------------------------------------------
    // Statics
    //-------------------------------------------------------------------------

    /**
     * Blocks instantiation of this utility class
     */
    private DifferenceUtil() {
    }

    //-------------------------------------------------------------------------
    // Notification mechanisms
    //-------------------------------------------------------------------------

    /**
     * Takes care of sending off the notification on an appropriate event.
     * This should all be done with one set of application variables to handle
     * and error conditions.
     */
    private static void notify(Application app,
                               DifferenceJobID jobID,
                               ROXEvent event)
            throws DifferenceException {
        // The local DifferenceServerInterface at the MS address receives the job ID and event. The
        // job ID may be null, as the lifecycle reporters pass. Any failure is rethrown as a report
        // exception tied to the event.
        try {
            ((DifferenceServerInterface) app.getNetSubsystem().getRPC().getLocalService(app.getNetSubsystem().getMSAddress(), DifferenceServerInterface.class)).notify(jobID, event);

        } catch (Exception ex) {
            throw PackageInfo.createReportEvent(event, ex);
        }
    }

    /**
     * Synchronously notifies the server and waits for the event to be
     * handled; fails if the notification was not accepted.
     */
    private static void notifySynchronous(Application app, ROXEvent event)
            throws DifferenceException {
        // This throws both when the call fails and when notifyAndWait returns false.
        boolean notified = false;

        try {

            notified =
                    ((NotificationRPCInterface) app.getNetSubsystem().getRPC().getLocalService(app.getNetSubsystem().getMSAddress(), NotificationRPCInterface.class)).notifyAndWait(event, true);

        } catch (Exception ex) {
            throw PackageInfo.createReportEvent(event, ex);
        }

        // Reaching here means the call returned normally but was not accepted, so the exception
        // carries no cause.
        if (!notified)
            throw PackageInfo.createReportEvent(event);
    }

    //-------------------------------------------------------------------------
    // Host lookup
    //-------------------------------------------------------------------------

    /**
     * Gets the host for the specified host ID
     */
    public static Host getHost(HostID hID)
            throws DifferenceException {
        try {
            // Any exception from the query, unchecked ones included, becomes a host database
            // DifferenceException.
            return hID.getByIDQuery().select();
        } catch (Exception ex) {
            throw PackageInfo.createHostDB(ex);
        }
    }

    //-------------------------------------------------------------------------
    // Permission checks
    //-------------------------------------------------------------------------

    /**
     * Checks for diff.access permissions
     */
    public static void checkPermissions(DifferenceSettings inSettings) {

        // Each non-empty ID is checked on its own and empty IDs need no permission. The first
        // denial throws an unchecked AccessControlException, so later IDs are never checked.
        String ID = inSettings.getSrcHostID();
        if (!StringUtil.isEmpty(ID)) {
            AccessController.checkPermission(new DifferencePermission(new HostID(ID)));
        }

        ID = inSettings.getDstHostID();
        if (!StringUtil.isEmpty(ID)) {
            AccessController.checkPermission(new DifferencePermission(new HostID(ID)));
        }

        ID = inSettings.getDstHostSetID();
        if (!StringUtil.isEmpty(ID)) {
            AccessController.checkPermission(new DifferencePermission(new HostSetID(ID)));
        }
    }


    /**
     * Checks that the hosts being compared are all prepared.<br><br>
     * <p/>
     * Note - this function does not check permission. Ensure that things get
     * checked beforehand.
     */
    public static void checkHostsPrepped(DifferenceSettings inSettings)
            throws DifferenceException {

        // Make sure that all the individual hosts are prepared
        String ID = inSettings.getSrcHostID();
        // checkHostPrepared throws, so this stops at the first unprepared host.
        if (!StringUtil.isEmpty(ID)) {
            checkHostPrepared(new HostID(ID));
        }

        ID = inSettings.getDstHostID();
        if (!StringUtil.isEmpty(ID)) {
            checkHostPrepared(new HostID(ID));
        }

        // If this is a difference across hosts of a host set, make sure all
        // those hosts are prepped as well
        int scope = inSettings.getDiffScope();
        // Host set members are checked only when the scope is 3 and a set ID is given. Otherwise
        // the set ID is ignored here.
        if (scope == DifferenceSettings.DIFF_SCOPE_HOSTSET) {
            if (!StringUtil.isEmpty(inSettings.getDstHostSetID())) {
                SummaryHost[] hosts = null;

                try {
                    HostSetID ID2 = new HostSetID(inSettings.getDstHostSetID());

                    // Ask for the members
                    hosts = ID2.getAllHostsQuery().selectSummaryView();
                } catch (RPCException e) {
                    throw new DifferenceException(e);
                } catch (PersistenceManagerException e) {
                    throw new DifferenceException(e);
                }

                // Check each for prepped
                for (int i = 0; i < hosts.length; i++)
                    checkHostPrepared(hosts[i].getID());
            }
        }
    }


    /**
     * Refresh the machine info and ensure the host is prepared. The
     * refresh runs in a privileged block.
     */
    public static void checkHostPrepared(final HostID inHostID)
            throws DifferenceException {
        Host thePhysicalHost = null;
        try {
            // The refresh and the prepared check both apply to the physical host behind the given
            // ID, not to the ID itself.
            thePhysicalHost = inHostID.getPhysicalHost().getID().getByIDQuery().select();
        } catch (RPCException e) {

            throw new DifferenceException(e);
        } catch (PersistenceManagerException e) {

            throw new DifferenceException(e);
        }

        // Refresh machine info so disk info is up to date
        //
        final HostID thePhysicalID = thePhysicalHost.getID();
        try {
            // The refresh runs with this code's own permissions rather than the caller's. Checked
            // exceptions from run() come back wrapped in PrivilegedActionException and are
            // unwrapped below.
            AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run()
                        throws PersistenceManagerException, RPCException {
                    thePhysicalID.refreshMachineInfo();
                    return null;
                }
            });
        } catch (PrivilegedActionException pae) {

            throw new DifferenceException(pae.getException());
        }

        try {
            // This is reached only after the refresh succeeded; a refresh failure has already
            // thrown.
            if (thePhysicalHost.isPrepared()) return;
        } catch (RPCException e) {

            throw new DifferenceException(e);
        } catch (PersistenceManagerException e) {

            throw new DifferenceException(e);
        }

        // Create a vector with just the host ID...
        Vector set = new Vector(1);
        // The exception carries a one-element set holding the physical host ID, not the ID passed
        // in.
        set.add(thePhysicalID);

        // ... pass this to the exception...
        throw new DifferenceException(new HostsUnpreparedException(new HostIDSet(set)));

    }

    //-------------------------------------------------------------------------
    // Publlic notiifcation mechs
    //-------------------------------------------------------------------------

    /**
     * Reports a difference based on what the engine found
     */
    public static void reportDifference(Application app, DifferencePath path,
            Difference d, DifferenceJobID jobID) {
        // The guard keeps the message string from being built when debug logging is off.
        if (Logger.isDebugEnabled(DifferenceUtil.class))
            Logger.debug("Difference at '" + path + "': " + d, DifferenceUtil.class);

        try {
            // The difference is saved before the found event is built from what saveDifference
            // returns. If the save fails, no found event is sent.
            notify(app, jobID,
                    ROXDifferenceEvent.found(jobID,
                            ((DifferenceDBAgentInterface) app.getRPCInterface(app.getNetSubsystem().getMSAddress(), DifferenceDBAgentInterface.class)).saveDifference(d, jobID),
                            path.deflate(), d.getType()));

        } catch (Exception ex) {
            // Failures are never rethrown; they are reported scoped to this job.
            reportError(app, jobID, ex);
        }
    }

    /**
     * Reports a percent complete of a job run, range 0% through 100%
     * IMPT: This function normalizes the value to be 0.0 through 1.0.
     */
    public static void reportProgress(Application app, DifferenceJobID jobID,
            int percentComplete) {
        // Example: 45 becomes 0.45. The input is not clamped, so 150 becomes 1.5.
        Double normalizedPct = new Double(percentComplete);
        normalizedPct = new Double(normalizedPct.doubleValue() / 100.0);

        if (Logger.isDebugEnabled(DifferenceUtil.class))
            Logger.debug("Difference job is " + percentComplete + "% complete, " + "normalized to " + normalizedPct.doubleValue(), DifferenceUtil.class);

        try {
            // Lifecycle and progress events pass a null job ID to notify, and their failures are
            // reported with the filter off.
            notify(app, null, ROXDifferenceEvent.progress(jobID, normalizedPct.doubleValue()));

        } catch (Exception ex) {
            reportError(app, false, jobID, ex);
        }
    }

    /**
     * Reports that a job run has started
     */
    public static void reportJobStarted(Application app, DifferenceJobID jobID,
            DifferenceSettingsID sID) {
        try {
            notify(app, null, ROXDifferenceEvent.start(jobID, sID));

        } catch (Exception ex) {
            reportError(app, false, jobID, ex);
        }
    }

    /**
     * Reports that a job run is being aborted
     */
    public static void reportJobAbortRequested(Application app,
            DifferenceJobID jobID) {
        try {
            notify(app, null, ROXDifferenceEvent.abortRequested(jobID));

        } catch (Exception ex) {
            reportError(app, false, jobID, ex);
        }
    }

    /**
     * Reports that a job run was actually aborted
     */
    public static void reportJobAborted(Application app, DifferenceJobID jobID) {
        try {
            notify(app, null, ROXDifferenceEvent.abort(jobID));

        } catch (Exception ex) {
            reportError(app, false, jobID, ex);
        }
    }

    /**
     * Reports that this job run has completed normally
     */
    public static void reportJobCompleted(Application app,
            DifferenceJobID jobID, DifferenceSettingsID sID) {
        try {
            notify(app, null, ROXDifferenceEvent.complete(jobID, sID));

        } catch (Exception ex) {
            reportError(app, false, jobID, ex);
        }
    }

    /**
     * Reports that this job run has encountered a catastrophic error
     */
    public static void reportJobFailed(Application app, DifferenceJobID jobID,
            CommandException ex) {
        try {
            notify(app, null, ROXDifferenceEvent.jobFailed(jobID, ex));

        } catch (Exception ex2) {
            reportError(app, false, jobID, ex2);
        }
    }

    /**
     * Logs and reports a failure. When filter is set, the notification is
     * scoped to the given job.
     */
    public static void reportError(Application app, boolean filter,
            DifferenceJobID jobID, Exception ex) {
        DifferenceException dEx;

        // Other exception types are wrapped so the event always carries a DifferenceException.
        if (ex instanceof DifferenceException)
            dEx = (DifferenceException) ex;
        else
            dEx = PackageInfo.createReport(ex);

        if (Logger.isErrorEnabled(DifferenceUtil.class))
            Logger.error(ROXMessageManager.messageAsString("diff.REPORTING_FAILURE", new Object[] {dEx.getClass()}), dEx, DifferenceUtil.class);

        try {
            ROXDifferenceEvent e = ROXDifferenceEvent.failed(jobID, dEx);
            // informational failures are reported with a lower severity
            if (dEx instanceof DifferenceInfoException)
                e.setSeverity(ROXEvent.INFO);

            // The filter decides whether the job ID reaches notify or null is passed instead.
            notify(app, filter ? jobID : null, e);

        } catch (Exception ex2) {
            // A failure to report is only logged, so this method does not throw on a failed
            // notify.
            if (Logger.isErrorEnabled(DifferenceUtil.class))
                Logger.error(ROXMessageManager.messageAsString("diff.UNREPORTABLE_FAILURE"), ex2, DifferenceUtil.class);
        }
    }

    /**
     * Logs and reports a failure scoped to the given job.
     */
    public static void reportError(Application app, DifferenceJobID jobID,
            Exception ex) {
        // This overload always scopes the report to the job.
        reportError(app, true, jobID, ex);
    }

    /**
     * Reports that this job run has encountered a catastrophic error. The call
     * is made synchronously.
     */
    public static void reportJobFailedSynchronous(Application app,
            DifferenceJobID jobID, CommandException ex) {
        try {
            // If the synchronous call fails or is refused, the failure goes out through the
            // asynchronous path, scoped to the job.
            notifySynchronous(app, ROXDifferenceEvent.jobFailed(jobID, ex));

        } catch (Exception ex2) {
            reportError(app, jobID, ex2);
        }
    }

    /**
     * Reports that this job run has completed normally. The call
     * is made synchronously.
     */
    public static void reportJobCompletedSynchronous(Application app,
            DifferenceJobID jobID, DifferenceSettingsID sID) {
        try {
            notifySynchronous(app, ROXDifferenceEvent.complete(jobID, sID));

        } catch (Exception ex) {
            reportError(app, jobID, ex);
        }
    }

}
