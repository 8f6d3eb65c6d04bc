/*
 * Client-side handle for an import session, made of a generated ID string. Each remote operation
 * runs through Plugin.transactRPC with an RPCTransaction whose executeMS finds the session in
 * PluginDBSubsystem by this ID. getInfo returns the current snapshot. join blocks until the
 * session is done and turns the outcome into a plugin ID, null or an exception. cancel hands the
 * ID to the subsystem's cancelDelete. Results cross the transaction inside small PersistContext
 * holders, because executeMS must return a PersistContext.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.RPCTransaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.util.logger.Logger;

/**
 * Unique ID for a PluginImportSession.  It is used in the client
 * to get status information about and cancel an import.
 */

public class PluginImportSessionID extends ObjectID {

    /**
     * Shared factory whose newInstance builds this subclass, so generateID's cast holds.
     */
    private static PluginImportSessionIDFactory idFactory = new PluginImportSessionIDFactory();

    public static class PluginImportSessionIDFactory extends ObjectIDFactory {
        protected ObjectID newInstance(String inID) {
            return new PluginImportSessionID(inID);
        }
    }

    public static PluginImportSessionID generateID() {
        return (PluginImportSessionID) idFactory.generateObjectID();
    }

    public PluginImportSessionID(String inID) {
        super(inID);
    }

    public void cancel() throws RPCException, PersistenceManagerException {
        Plugin.transactRPC(new RPCTransaction(false) {
            protected PersistContext executeMS() throws PersistenceManagerException {
                trCancelMS();

                return null;
            }
        });
    }

    private void trCancelMS() throws PersistenceManagerException {
        PluginDBSubsystem.getInstance().cancelDelete(this);
    }

    /**
     * The transaction returns a PluginImportSessionInfoCtx from trGetInfoMS, and the snapshot is
     * unwrapped from it here.
     */
    public PluginImportSessionInfo getInfo() throws RPCException,
                                                    PersistenceManagerException {
        PluginImportSessionInfoCtx result =
            (PluginImportSessionInfoCtx)Plugin.transactRPC(new RPCTransaction(false) {
                protected PersistContext executeMS() throws PersistenceManagerException {
                    return trGetInfoMS();
                }
            });

        return( result.getInfo() );
    }

    private static final class PluginImportSessionInfoCtx extends PersistContext {
        private PluginImportSessionInfo mInfo;

        public PluginImportSessionInfoCtx(PluginImportSessionInfo info) {
            setInfo(info);
        }

        public PluginImportSessionInfo getInfo() {
            return(mInfo);
        }

        private void setInfo(PluginImportSessionInfo info) {
            mInfo = info;
        }
    }

    private PluginImportSessionInfoCtx trGetInfoMS()
        throws PersistenceManagerException
    {
        PluginImportSession session =
            PluginDBSubsystem.getInstance().getSession(this);

        // A session the subsystem cannot find becomes an unexpected-error exception instead of a
        // null result.
        if (session == null) {
            throw PluginException.unexpectedError();
        }

        PluginImportSessionInfo info = session.getInfo();

        return( new PluginImportSessionInfoCtx(info) );
    }

    /** Waits till import is complete.
     *  Returns null if the session was aborted.
     */
    public PluginID join() throws PersistenceManagerException, RPCException {
        PluginIDCtx result =
            (PluginIDCtx)Plugin.transactRPC(new RPCTransaction(false) {
                protected PersistContext executeMS()
                    throws PersistenceManagerException
                {
                    return trJoinMS();
                }
            });

        return( result.getID() );
    }

    private static final class PluginIDCtx extends PersistContext {
        private PluginID mID;

        public PluginIDCtx(PluginID ID) {
            setID(ID);
        }

        public PluginID getID() {
            return(mID);
        }

        private void setID(PluginID ID) {
            mID = ID;
        }
    }

    /**
     * Blocks the transaction thread in waitUntilDone. FAILED rethrows the stored exception, and
     * ABORTED yields a null plugin ID. A COMPLETE result fetches a fresh snapshot through the
     * remote getInfo, which starts another transaction; that is why RPCException must be caught
     * here.
     */
    private PluginIDCtx trJoinMS() throws PersistenceManagerException {
        try {
            PluginImportSession session =
                PluginDBSubsystem.getInstance().getSession(this);

            if (session == null) {
                throw PluginException.unexpectedError();
            }

            PluginImportSessionInfo info = session.waitUntilDone();

            PluginImportSessionStatus status = info.getStatus();
            if (status.equals(PluginImportSessionStatus.FAILED)) {
                // safeRun always stores a non-null exception with FAILED, so this throw has an
                // exception to throw.
                throw info.getException();
            } else if (status.equals(PluginImportSessionStatus.ABORTED)) {
                return( new PluginIDCtx(null) );
            } else {
                PluginID pluginID = getInfo().getPluginID();

                return( new PluginIDCtx(pluginID) );
            }
        } catch (RPCException e) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error("Unexpected RPC error in PluginImportSessionID.join", e, this);
            }
            throw PluginException.unexpectedError(e);
        } catch (InterruptedException e) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error("Unexpected error in PluginImportSessionID.join", e, this);
            }
            throw PluginException.unexpectedError(e);
        }
    }
}
