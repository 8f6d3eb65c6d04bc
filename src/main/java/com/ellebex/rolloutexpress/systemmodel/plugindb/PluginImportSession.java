/*
 * Runs one plugin import as a thread task and publishes its progress as an immutable status
 * snapshot that other threads read. safeRun runs the import inside a write-lock transaction.
 * Inside it, trSafeRun checks that the task may continue and switches the status to
 * IMPORT_RUNNING. importPlugin then checks the descriptor's version chain against any stored
 * plugin before filling the plugin in. The outcome replaces mInfo through synchronized setInfo.
 * The finally block then cleans up the descriptor's resources by final status, drops the
 * descriptor, wakes threads blocked in waitUntilDone and tells the subsystem the task has ended.
 * cancel may be called from another thread.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.AcquireWriteLockTransaction;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.TransactionManager;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.Context;
import com.ellebex.util.threads.RunnableContext;

/**
 * Wrapper for a plugin importing task that provides status information.
 */
class PluginImportSession extends RunnableContext {
    private PluginImportSessionID mSessionID;
    /**
     * Always replaced by a new snapshot rather than changed in place, so a reader holding an older
     * snapshot still sees fields that belong together; every replacement goes through synchronized
     * setInfo.
     */
    private PluginImportSessionInfo mInfo;

    /** Temporarily keep the PluginDescriptor around until we can clean up its resources. */
    private PluginDescriptor mPluginDescriptor;

    public PluginImportSession( PluginImportSessionID inID,
                                PluginDescriptor inDescriptor,
                                Context inContext) {
        // The task name embeds the ID, and getTaskOwner looks the owner up by this name, so super
        // must set the name before the owner lookup in the snapshot below.
        super("PluginImportSession(" + inID + ")", inContext);

        mSessionID = inID;
        mPluginDescriptor = inDescriptor;

        // Starts as NOT_STARTED with no plugin ID or exception; that status is abortable, so
        // cancel works even before the thread runs.
        mInfo = new PluginImportSessionInfo(mSessionID, PluginImportSessionStatus.NOT_STARTED,
                                            getTaskOwner(), null, null);
    }

    public PluginImportSessionID getID() {
        return mSessionID;
    }

    public PluginImportSessionInfo getInfo() {
        return mInfo;
    }

    protected void safeRun() {
        try {
            try {
                TransactionManager tm = PersistenceManager.getInstance().getTransactionManager();

                // The transaction's result is the PluginID returned by importPlugin via trSafeRun.
                PluginID pluginID = (PluginID) tm.transact(new AcquireWriteLockTransaction() {
                        public Object execute() throws PersistenceManagerException {
                            return trSafeRun();
                        }

                        public ROXMessage getLockDescription() {
                            return new ROXMessage("plg.OPERATION_RUNNING", new String[0], ROXMessage.SYSTEM_ERROR);
                        }
                    });

                // Reached only when transact returned normally, so only a successful import
                // records a plugin ID.
                setInfo(mSessionID, PluginImportSessionStatus.COMPLETE, pluginID, null);
            } catch (PersistenceManagerException e) {
                // A persistence exception flagged as interrupted is reported as ABORTED; any other
                // is reported as FAILED. Either way the exception is kept in the snapshot.
                if (e.getIsInterrupted()) {
                    setInfo(mSessionID, PluginImportSessionStatus.ABORTED, null, e);
                } else {
                    setInfo(mSessionID, PluginImportSessionStatus.FAILED, null, e);
                }
            } catch (Throwable t) {
                if (Logger.isErrorEnabled(this)) {
                    Logger.error("Unexpected error while importing plugin", t, this);
                }

                // Any other throwable is logged and wrapped by PluginException.unexpectedError, so
                // the snapshot stores an exception of the type setInfo accepts.
                setInfo(mSessionID, PluginImportSessionStatus.FAILED, null, PluginException.unexpectedError(t));
            }

        } finally {
            // The catches above set a final status on each path, so this choice between success
            // and failure cleanup reads that outcome. Cleanup errors are logged and swallowed so
            // the notification and subsystem removal below still run.
            try {
                // Private stuff doesn't need to be cleaned up by another
                // thread so no need to synchronize before cleaning up.
                //
                if (mInfo.getStatus().equals(PluginImportSessionStatus.COMPLETE)) {
                    PluginImpl.cleanUpSuccessfulImportMS(mPluginDescriptor);
                } else {
                    PluginImpl.cleanUpFailedImportMS(mPluginDescriptor);
                }
            } catch (Throwable t) {
                if (Logger.isErrorEnabled(this)) {
                    Logger.error("Unexpected error while cleaning up import", t, this);
                }
            }

            mPluginDescriptor = null;

            // notifyAll needs this monitor, which waitUntilDone also waits on. It runs after the
            // final snapshot is set, so woken waiters see a done status.
            synchronized(this) {
                // Notify anyone waiting that our info has been set
                //
                notifyAll();

                // Remove ourselves from the Master Subsystem
                //
                PluginDBSubsystem.getInstance().subsystemTaskComplete(getName());
            }
        }
    }

    /**
     * The flow check and the switch to IMPORT_RUNNING share the monitor with cancel, so a cancel
     * runs wholly before or after the pair. An RPCException is wrapped so the transaction sees
     * only PersistenceManagerException.
     */
    private PluginID trSafeRun() throws PersistenceManagerException {
        try {
            synchronized(this) {
                testImportFlow();
                setInfo(mSessionID, PluginImportSessionStatus.IMPORT_RUNNING, null, null);
            }

            return importPlugin();
        } catch (RPCException e) {
            throw PluginException.unexpectedError(e);
        }
    }

    /**
     * Turns the InterruptedException from testFlow into a PersistenceManagerException, the only
     * checked type the transaction body may throw.
     */
    protected void testImportFlow() throws PersistenceManagerException {
        try {
            super.testFlow();
        } catch (InterruptedException e) {
            throw new PersistenceManagerException(e);
        }
    }


    /**
     * Loops until the status is done, because notifications can arrive while the status is not
     * final and wait can wake spuriously. If the waiting thread is interrupted, this throws
     * InterruptedException.
     */
    synchronized PluginImportSessionInfo waitUntilDone() throws InterruptedException {
        PluginImportSessionInfo info = getInfo();
        while (!info.getStatus().done()) {
            wait();
            info = getInfo();
        }

        return(info);
    }

    synchronized void setInfo(PluginImportSessionID sessionID,
                              PluginImportSessionStatus status,
                              PluginID pluginID,
                              PersistenceManagerException exception)
    {
        mInfo = new PluginImportSessionInfo(sessionID, status,
                                            getTaskOwner(), pluginID, exception);
    }

    /**
     * Checks the descriptor's versions against the stored plugin of the same name. With no
     * previous version and nothing stored, a new Plugin is created. With previous v1, next v2 and
     * v1 stored, it upgrades. If v1 is absent or something else is stored, it throws
     * invalidPreviousPluginVersion. If next is not greater than previous, it throws
     * invalidPluginVersion.
     */
    private PluginID importPlugin() throws PersistenceManagerException, RPCException {
        Plugin plugin = null;

        // Get an instance of the plugin, by its descriptor with the same
        // name, that is going to be updated, or just create a new instance
        // if this is the first version to be imported.
        //
        VersionNumber expectedPreviousVersion = mPluginDescriptor.getPreviousVersion();
        VersionNumber expectedNextVersion = mPluginDescriptor.getVersion();

        // Assumes the plugin exists; only NoResultsFoundException from the lookup clears the flag,
        // and other failures propagate.
        boolean pluginExists = true;
        try {
            SinglePluginQuery query = SinglePluginQuery.byName(mPluginDescriptor.getName());
            plugin = query.select();
        } catch (NoResultsFoundException e) {
            pluginExists = false;
        }

        // If no previous version is specified in the descriptor, it is safe to
        // assume that this plugin is being installed for the first time.
        //
        if (expectedPreviousVersion == null) {
            if (pluginExists) {
                throw PluginException.pluginExists(mPluginDescriptor.getName(),
                                                   expectedNextVersion.getAsString());
            }
            plugin = new Plugin();
        } else {
            // Make sure we've got a valid previous version to begin upgrading from,
            // otherwise throw an invalid previous version exception.
            //
            if (!pluginExists ||
                !(plugin.getVersionNumber().equals(expectedPreviousVersion))) {
                throw PluginException.invalidPreviousPluginVersion(mPluginDescriptor.getName(),
                                                                   expectedNextVersion.getAsString(),
                                                                   expectedPreviousVersion.getAsString());
            }

            // The next version number should also be greater than the previous
            // version number.
            //
            if (!expectedNextVersion.isGreaterThan(expectedPreviousVersion))
            {
                throw PluginException.invalidPluginVersion(mPluginDescriptor.getName(),
                                                           expectedNextVersion.getAsString(),
                                                           expectedPreviousVersion.getAsString(),
                                                           expectedPreviousVersion.getAsString());
            }
        }

        // Both the new and the upgrade path reach this point with a non-null plugin; this session
        // is passed along to readFromDescriptor.
        plugin.readFromDescriptor(mPluginDescriptor, this);

        return plugin.getID();
    }

    /**
     * The caller's permission is checked first. Only NOT_STARTED or IMPORT_RUNNING can be aborted,
     * so a second cancel after ABORT_REQUESTED, or a cancel after a final status, does nothing.
     */
    public synchronized void cancel() {
        PluginDBSubsystem.checkTaskPermission(getTaskOwner());
        if (getInfo().getStatus().abortable()) {
            setInfo(mSessionID, PluginImportSessionStatus.ABORT_REQUESTED, null, null);
            abort();
        }
    }

    /**
     * Resolved on each call from the subsystem's registry by task name, not stored in this object.
     */
    public UserID getTaskOwner() {
        return PluginDBSubsystem.getInstance().getTaskOwner(getName());
    }
}
