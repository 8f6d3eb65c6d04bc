package com.ellebex.rolloutexpress.hierarchies.compexport;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.hierarchies.HierarchyBrowserSubsystem;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCancelled;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCheckInID;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompComplete;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompError;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompPending;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompStatus;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.AcquireReadLockTransaction;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.componentdb.AccessMode;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSaveContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Modifier;
import com.ellebex.rolloutexpress.systemmodel.componentdb.VarDecl;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.userdb.AccessControlManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermission;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.message.MessageManager;
import com.ellebex.util.rwlock.LockContext;
import com.ellebex.util.rwlock.RWLock;
import com.ellebex.util.threads.Context;
import com.ellebex.util.threads.RunnableContext;
import com.sun.n1.sps.componentdb.InstallMode;
import com.sun.n1.sps.plugin.PluginMessage;
import com.sun.n1.sps.plugin.export.ComponentExportException;
import com.sun.n1.sps.plugin.export.ComponentExporter;
import com.sun.n1.sps.plugin.export.ComponentMonitor;
import com.sun.n1.sps.plugin.export.SystemData;
import com.sun.n1.util.vars.VariableSettingsSource;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Permissions;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Locale;

import org.apache.xerces.impl.dv.InvalidDatatypeValueException;

/**
 * Base class that runs the export of a component in its own thread and then
 * saves it.  Subclasses handle simple and composite components.
 *
 */

abstract class CompCheckInMonitor extends RunnableContext
    implements ComponentMonitor, Messages {

    //#########################################################################
    //# Constants and Static Members
    //#########################################################################
    protected static final PluginMessage SDK_MSG = new PluginMessage(
        "compexport.INFRASTRUCTURE_ERROR") {

        // The text is resolved from the message key at the requested locale.
        public String getMessageValue(Locale inLocale) {
            return MessageManager.messageAsString(getKey(), inLocale);
        }
    };

    // How long we wait between iterations of the loop.
    private static final int SLEEP_PERIOD = 1000;

    // Replace invalid facets with the underbar since that is a valid character.
    private static final char FACET_VALID_CHAR = '_';


    //#########################################################################
    //# Instance Fields and Constructor
    //#########################################################################
    private InstallMode mDeclInstallMode;
    private String mDeclName;

    private Component mComponent;
    private String mComponentName;
    private String mComponentType;
    private String mSourceHostName;
    private boolean mSubComp;
    private CompCheckInID mCheckInID;
    private ExportContext mExportContext;

    /**
     * The status starts pending. setStatus replaces it only while it is pending, so the first
     * final status wins.
     */
    private CompStatus mFinalStatus = new CompPending();
    private boolean mCompBuilt = false;

    private ComponentExporter mExporter = null;
    private SystemDataImpl mSystemData;

    // Machinery for doing all work with correct permissions
    private AccessControlContext mAccessControlContext;
    private boolean mCheckInCurrent;

    /**
     * The context name is a fresh CompCheckInID string, which top-level monitors reuse as their
     * check-in ID.
     */
    public CompCheckInMonitor(Component comp,
                              boolean subComp,
                              ExportContext expCtx,
                              Context parentContext,
                              String declName,
                              InstallMode declInstallMode,
                              ComponentExporter exp,
                              SystemDataImpl sysData,
                              AccessControlContext acCtx,
                              boolean isCheckInCurrent)
            throws PersistenceManagerException, RPCException {
        // Rather than redoing this in subclasses.
        super(CompCheckInID.generateCompCheckInID().toString(), parentContext);

        mExporter = exp;
        mComponent = comp;
        mSubComp = subComp;
        mExportContext = expCtx;

        mDeclName = declName;
        mDeclInstallMode = declInstallMode;

        mComponentName = comp.getFullName();
        mComponentType = comp.getExtendsTypeName();

        SourceInfo si = expCtx.getSourceInfo();
        // The host name is set only when source info and a host exist. Otherwise it stays null.
        if (si != null && si.getHost() != null) {
            setHostName(si.getHost().getPhysicalHost().getName());
        }

        mSystemData = sysData;

        // Only register top-level component with the CheckInManager
        if (!mSubComp) {
            // Sub-component monitors keep a null check-in ID and are never in the manager.
            mCheckInID = new CompCheckInID(getName());
            // The monitor is registered inside the constructor, before the fields below are set.
            CompCheckInManager.getInstance().attach(this);
        }

        // Populate from the export Context
        setComponentDescription(expCtx.getDescription());
        setComponentLabel(expCtx.getLabel());
        mComponent.setSourceInfo(expCtx.getSourceInfo());

        // Pass down permission machinery.
        mAccessControlContext = acCtx;
        mCheckInCurrent = isCheckInCurrent;
    }

    //#########################################################################
    //# ComponentCheckInMonitor Methods
    //#########################################################################
    public String getComponentName() {
        return mComponentName;
    }

    public String getComponentType() {
        return mComponentType;
    }

    public String getHostName() {
        return mSourceHostName;
    }

    protected void setHostName(String name) {
        mSourceHostName = name;
    }
    
    public InstallMode getDeclInstallMode() {
        return mDeclInstallMode;
    }

    public String getDeclName() {
        return mDeclName;
    }

    public CompCheckInID getCheckInID() {
        return mCheckInID;
    }

    /**
     * Synchronized with setStatus, so readers see the latest final status.
     */
    public synchronized CompStatus getStatus() {
        return mFinalStatus;
    }

    /**
     * Clean up after job.
     */
    public void release() throws Exception {
        // Sub-component monitors skip task cleanup, manager pruning and cancelJob, and only run
        // the base release.
        if (!mSubComp) {
            // Clean up Task entry in global manager.
            HierarchyBrowserSubsystem.getInstance().subsystemTaskComplete(
                getName());

            // Clear the interrupt flag.
            Thread.interrupted();

            // Prunes old finished jobs now that this one has ended.
            CompCheckInManager.getInstance().update(getCheckInID());

            // Error, cancelled or still-pending outcomes all lead to cancelJob.
            if (!(getStatus() instanceof CompComplete)) {
                cancelJob();
            }
        }
        super.release();
    }

    /**
     * Synchronized on this, so it cannot interleave with the final status decision in
     * doExportAndSave.
     */
    public synchronized boolean cancel()
        throws PersistenceManagerException, RPCException {
        // Must have either global admin permission, or be the owner of this
        // task.
        HierarchyBrowserSubsystem.checkTaskPermission(getTaskOwner());

        // Set this status synchronously
        boolean weCancelled = setStatus(
            new CompCancelled(System.currentTimeMillis()));

        // weCancelled is false when a final status was already set. In that case subtasks are not
        // stopped and false is returned.
        if (weCancelled) {
            // Cancel all subtasks of this job so that the job can actually
            // interrupt and finish.
            HierarchyBrowserSubsystem.getInstance().stopSubsystemTask(
                getName());
        }

        return weCancelled;
    }

    protected AccessControlContext getAccessControlContext() {
        return mAccessControlContext;
    }

    protected boolean isCheckInCurrent() {
        return mCheckInCurrent;
    }

    //#########################################################################
    //# Protected Abstract Methods (some used by subclasses)
    //#########################################################################
    /**
     * Returns the current status of the CompCheckInJob.  If it is marked
     * CompletelyDone, then it will return the final status object.  If it is
     * not completely done, it will return one of the in-process status
     * objects.
     */
    protected abstract CompStatus getJobStatus();

    /**
     * Cleans up the job when it did not complete.
     */
    protected abstract void cancelJob() throws PersistenceManagerException, RPCException;

    /**
     * Callback that is called inside the read lock to save the component.
     */
    protected abstract void saveJob()
        throws PersistenceManagerException, RPCException, CompExportException;

    //#########################################################################
    //# Factory. Constructs simple or composite monitor.
    //#########################################################################
    static CompCheckInMonitor generateMonitor(Component comp,
                                              boolean subComp,
                                              ExportContext context,
                                              Context parent,
                                              String compRefName,
                                              InstallMode installMode,
                                              ComponentExporter exporter,
                                              SystemDataImpl sysData,
                                              AccessControlContext acCtx,
                                              boolean isCheckInCurrent)
            throws CompExportException {
        // Chooses the monitor type from comp.isSimpleComponent(). A EllebexException from either
        // constructor is rethrown as failedToBuildComp.
        try {
            if (comp.isSimpleComponent()) {
                return new SimpleMonitor(comp, subComp, context, parent,
                                         compRefName, installMode,
                                         exporter, sysData, acCtx,
                                         isCheckInCurrent);
            } else {
                return new CompositeMonitor(comp, subComp, context, parent,
                                            compRefName, installMode,
                                            exporter, sysData, acCtx,
                                            isCheckInCurrent);
            }

        } catch (EllebexException e) {
            throw CompExportException.failedToBuildComp(e);
        }
    }

    //#########################################################################
    //# Doing Component Export
    //#########################################################################
    /**
     * Method that is run in a new thread that builds and saves the Component.
     */
    protected void safeRun() throws Exception {
        // Any Throwable, including lock failures, becomes an error status. If a cancel or
        // completion was recorded first, setStatus ignores it.
        try {
            // First get read lock on local filesystem to allow reading.
            RWLock lock = PersistenceManager.getInstance().getSystemLockObject();
            LockContext lockContext = new LockContext() {
                public Object execute() throws Exception {
                    doExportAndSave();
                    return null;
                }
            };
            // doExportAndSave runs entirely while holding the system read lock. The component name
            // goes into the lock description.
            lock.readLock(
                new ROXMessage(
                    "compexport.EXPORTING_COMPONENT", mComponent.getFullName()).getMessageString(),
                lockContext);

        } catch (Throwable t) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Exception during CompCheckin:", t, this);
            }
            setErrorStatus(t);
        }
    }

    /**
     * Does most of the work associated with exporting a Component and then
     * saving it.  Inside the system lock in order to guard reads and writes.
     */
    private void doExportAndSave() throws Exception {
        // Build the Component
        setup();

        // Wait while it's pending.
        CompStatus stat = getJobStatus();
        // Polls every SLEEP_PERIOD (1000 ms). An InterruptedException from testFlow or sleep
        // leaves the loop and reaches safeRun's catch.
        while (stat instanceof CompPending) {
            testFlow();
            Thread.sleep(SLEEP_PERIOD);
            stat = getJobStatus();
        }

        // Once it is complete, it needs to be saved
        synchronized (this) {
            testFlow();
            if (stat instanceof CompComplete) {
                try {
                    // Runs SAVE_TRANSACTION, which saves through saveWithPerms.
                    PersistenceManager.getInstance().getTransactionManager()
                        .transact(SAVE_TRANSACTION);
                } catch (Throwable t) {
                    setErrorStatus(t);
                }
                // Mark complete unless an error status was already recorded.
                setStatus(new CompComplete(stat.getEndTime(), getComponent()));
            } else { // set to error or cancelled status
                // An error or cancelled job status is copied to the final status unchanged.
                setStatus(stat);
            }
        }
    }

    /**
     * CompError takes an Exception, so other Throwables such as Errors are wrapped in a
     * CompExportException first.
     */
    private void setErrorStatus(Throwable t) {
        if (t instanceof Exception) {
            setStatus(new CompError(System.currentTimeMillis(), (Exception) t));
        } else {
            setStatus(new CompError(System.currentTimeMillis(),
                                    new CompExportException(t)));
        }
    }

    // Transaction for saving component
    private final AcquireReadLockTransaction SAVE_TRANSACTION =
        new AcquireReadLockTransaction() {
        // execute may only throw PersistenceManagerException, so the other checked exceptions are
        // wrapped in it.
        public Object execute() throws PersistenceManagerException {
            try {
                saveWithPerms();
                return null;
            } catch (CompExportException cee) {
                throw new PersistenceManagerException(cee);
            } catch (RPCException rpc) {
                throw new PersistenceManagerException(rpc);
            }
        }

        public ROXMessage getLockDescription() {
            return new ROXMessage("cdb.SAVING_COMPONENT",
                                  mComponent.getFullName());
        }
    };

    /**
     * Execute the write to the database as a PrivilegedExceptionAction to
     * allow this to occur despite security manager restrictions.
     */
    private void saveWithPerms()
        throws PersistenceManagerException, RPCException, CompExportException {
        // When mCheckInCurrent is false, the save runs under the caller's existing access context.
        if (!mCheckInCurrent) {
            // Already have rights.
            save();
        } else {
            // Grant write permission on the component's folder for the save.
            AccessControlManager acm;
            try {
                acm = Server.getApp().getUserDBSubsystem()
                    .getAccessControlManager();
            } catch (UnsupportedSubsystemException e) {
                throw CompExportException.failedToBuildComp(e);
            }

            Permissions perms = new Permissions();
            // The grant is limited to write access on the component's own folder path.
            perms.add(new FolderPermission(getComponent().getPath(),
                                           "write"));
            // The new context is the current one with perms added, and it is used only for this
            // save.
            AccessControlContext acc = acm.addToCurrent(perms);

            try {
                AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run()
                        throws PersistenceManagerException,
                               RPCException,
                               CompExportException {
                        save();
                        return null;
                    }
                }, acc);
            } catch (PrivilegedActionException e) {
                // Unwraps the action's exception so callers get the same types as from a direct
                // save. Any other type becomes failedToBuildComp.
                Exception nested = e.getException();
                if (nested instanceof PersistenceManagerException) {
                    throw (PersistenceManagerException) nested;
                } else if (nested instanceof RPCException) {
                    throw (RPCException) nested;
                } else if (nested instanceof CompExportException) {
                    throw (CompExportException) nested;
                } else {
                    throw CompExportException.failedToBuildComp(nested);
                }
            }
        }
    }

    /**
     * Callback that is called inside the read lock to save the component.
     */
    protected synchronized void save()
        throws PersistenceManagerException, RPCException, CompExportException {
        // Synchronized on this, like setStatus and cancel.
        saveJob();
    }

    /**
     * Gives the job the chance to construct and build the component as the
     * very first step of the job, which should normally happen before it
     * starts breaking the component into subcomponents.
     */
    protected void setup() throws CompExportException {
        // Checks for a stop request before and after the exporter builds the component.
        // setCompBuilt is reached only on success.
        try {
            internalTestFlow();
            mExporter.constructComponent(this);
            internalTestFlow();
        } catch (ComponentExportException e) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("setup Stack Trace:", e, this);
            }
            throw CompExportException.failedToBuildComp(e);
        }
        setCompBuilt();
    }

    //#########################################################################
    //# Protected Helper Methods for Subclasses
    //#########################################################################
    /**
     * Utility accessor for subclasses.
     */
    protected ComponentSaveContext getCompSaveContext() {
        return mExportContext.getComponentSaveContext();
    }

    protected HostSetID getPlatform() {
        return mExportContext.getPlatform();
    }

    protected ExportContext getContextClone() {
        return mExportContext.getDataClone();
    }

    protected synchronized boolean setStatus(CompStatus cs) {
        // Rejects null so the final status is never null.
        if (cs == null) {
            throw new NullPointerException();
        }
        // For example, an error after a cancel leaves the status cancelled and returns false.
        if (mFinalStatus instanceof CompPending) {
            mFinalStatus = cs;
            return true;
        }
        return false;
    }

    protected boolean getCompBuilt() {
        return mCompBuilt;
    }

    protected void setCompBuilt() {
        mCompBuilt = true;
    }

    protected Component getComponent() {
        return mComponent;
    }

    protected HostID getHostID() {
        // Requires the export context to have source info, which the constructor itself does not
        // insist on.
        return mExportContext.getSourceInfo().getHost();
    }

    /**
     * Wrapper around testFlow that throws our exceptions
     */
    protected void internalTestFlow() throws CompExportException {
        try {
            testFlow();
        } catch (InterruptedException e) {
            throw CompExportException.failedToBuildComp(e);
        }
    }

    /**
     * Wrapper around testFlow that throws exceptions expected by external
     * parties.
     */
    protected void externalTestFlow() throws ComponentExportException {
        try {
            testFlow();
        } catch (InterruptedException e) {
            // Wraps the interruption in an SDK exception carrying the infrastructure-error
            // message, for callers outside this package.
            throw new ComponentExportException(SDK_MSG, e);
        }
    }

    protected SystemDataImpl getSystemDataImpl() {
        return mSystemData;
    }

    //#########################################################################
    //# Package-Level SystemData Implementation
    //#########################################################################
    public SystemData getSystemData() {
        return mSystemData;
    }

    //#########################################################################
    //# ComponentMonitor Implementation
    //#########################################################################
    public void setComponentDescription(String description) {
        mComponent.setDescription(description);
    }

    public void setComponentLabel(String label) {
        mComponent.setLabel(label);
    }

    public void addComponentVar(String name, String value, String prompt) {
        mComponent.addLocalVar(
            new VarDecl(AccessMode.PUBLIC, Modifier.NONE, name, value, prompt));
    }

    /**
     * The temp file location, when present, takes precedence over the source info location.
     */
    public String getLocation() {
        // Attempt to return the temp file export location, if defined.
        // Defaults to the location as defined in the source info.
        return (mExportContext.getTmpFileLocation() != null)
            ? mExportContext.getTmpFileLocation()
            : mExportContext.getSourceInfo().getResourceLocation();
    }

    public void addSourceInfoParam(String name, String val, String desc) {
        // Store the modified SourceInfo back on the component.
        SourceInfo si = mComponent.getSourceInfo();
        si.addParameter(name, val, desc);
        mComponent.setSourceInfo(si);
    }

    public void removeSourceInfoParam(String name) {
        SourceInfo si = mComponent.getSourceInfo();
        si.removeParameter(name);
        mComponent.setSourceInfo(si);
    }

    public String getSourceInfoParam(String name) {
        return mComponent.getSourceInfo().getVarValue(name);
    }

    public VariableSettingsSource getBrowserParams() {
        return mExportContext.getAttributes();
    }

    /**
     * Returns null for null input. The output always has the same length as the input.
     */
    public String convertToValidIdentifier(String invalid) {
        if (invalid == null) {
            return null;
        } else {
            // For each character in identifier, check to see if the string
            // up to that point is an invalid identifier.  Use this as a filter
            // and if it is invalid, convert the last char to an underbar.
            StringBuffer buffer = new StringBuffer(invalid);
            // Each prefix check sees underbars written at earlier positions, so one replacement
            // can change what later prefixes are tested against.
            int len = buffer.length();

            for (int i = 0; i < len; i++) {
                try {
                    XMLUtil.validateIdentifier(buffer.substring(0, i + 1));
                } catch (InvalidDatatypeValueException e) {
                    buffer.setCharAt(i, FACET_VALID_CHAR);
                } catch (SystemModelParseException e) {
                    // Unexpected parse failure; rethrow unchecked.
                    throw new RuntimeException(e);
                }
            }

            return buffer.toString();
        }
    }

    //#########################################################################
    //# Private Helper Methods
    //#########################################################################
    UserID getTaskOwner() {
        // Looks up the owner by this context's name in the subsystem's task registry.
        return (HierarchyBrowserSubsystem.getInstance()
                .getTaskOwner(getName()));
    }
}
