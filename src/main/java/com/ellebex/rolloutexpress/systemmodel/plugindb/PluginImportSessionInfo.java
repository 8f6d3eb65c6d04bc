/*
 * Immutable snapshot of one import session: its ID, status, owner, resulting plugin ID and failure
 * exception. The fields are set only by the package-private constructor and have no setters, so
 * the session replaces the whole object on each change. PluginImportSession fills in the plugin ID
 * only for COMPLETE, and the exception only for ABORTED or FAILED.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.userdb.JobInfo;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

/**
 * Value Object for status information on a PluginImportSession
 */
public class PluginImportSessionInfo implements JobInfo {
    private UserID mTaskOwner;
    private PluginImportSessionStatus mStatus;
    private PluginImportSessionID mSessionID;
    private PluginID mPluginID;
    private PersistenceManagerException mException;

    PluginImportSessionInfo(PluginImportSessionID sessionID,
                            PluginImportSessionStatus status,
                            UserID taskOwner,
                            PluginID pluginID,
                            PersistenceManagerException exception) {
        mSessionID = sessionID;
        mStatus = status;
        mTaskOwner = taskOwner;
        mPluginID = pluginID;
        mException = exception;
    }

    public UserID getTaskOwner() {
        return(mTaskOwner);
    }

    public PluginImportSessionStatus getStatus() {
        return(mStatus);
    }

    public PluginImportSessionID getSessionID() {
        return(mSessionID);
    }

    public PersistenceManagerException getException() {
        return(mException);
    }

    public PluginID getPluginID() {
        return(mPluginID);
    }
}
