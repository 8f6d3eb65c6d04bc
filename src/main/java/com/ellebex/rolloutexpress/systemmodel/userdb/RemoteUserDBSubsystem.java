package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.message.MessageManager;

import java.security.NoSuchAlgorithmException;

/**
 * Subsystem manager for UserDB, used by the client. Manages the appropriate UserDBAdmin.
 */
public class RemoteUserDBSubsystem extends Subsystem {
    // Message Codes

    /** Exception thrown to denote unknown algorithm exception for the local VM. */
    private static final String MSG_UNKNOWN_ALGORITHM = "userdb.UNKNOWN_ALGORITHM";


    private StringHasher mStringHasher;
    private RPCManager mRPCManager;


    /**
     * This leaves both the RPC manager and the hasher null.
     */
    RemoteUserDBSubsystem() {
    }


    public RemoteUserDBSubsystem(Application inApplication) throws ConfigurationException {
        super(inApplication);
        // init the rpc manager for 'local' service loads.
        setRPCManager(inApplication.getNetSubsystem().getRPC());
        // create the string hasher
        try {
            // One hasher is created here and shared by every admin that getUserDBAdmin returns.
            setStringHasher(new DigestStringHasher());
        } catch (NoSuchAlgorithmException e) {
            // A missing digest algorithm makes construction fail, rather than leaving a subsystem
            // without a hasher.
            throw configError(MSG_UNKNOWN_ALGORITHM, e);
        }
    }


    /**
     * The exception is returned, not thrown, so callers write "throw configError(...)". The
     * message is resolved and logged only when debug logging is on.
     */
    protected ConfigurationException configError(String msgKey, Exception e) throws ConfigurationException {
        if (Logger.isDebugEnabled(this)) {
            String message = MessageManager.messageAsString(msgKey);
            Logger.debug(message, e, this);
        }
        return (new ConfigurationException(msgKey, e));
    }


    /** Retrieve the {@link RPCManager} for this subsystem. */
    protected RPCManager getRPCManager() {
        return (mRPCManager);
    }


    /** Set the {@link RPCManager} for this subsystem. */
    private void setRPCManager(RPCManager rpcManager) {
        mRPCManager = rpcManager;
    }


    public UserDBAdmin getUserDBAdmin(RoxAddress addr) throws RPCException {
        // Each call builds a new admin and repeats every RPC service lookup; nothing is cached.
        return (new RemoteUserDBAdmin(getRPCManager(), addr, getStringHasher(), this));
    }


    public SessionManager getSessionManager(RoxAddress addr) throws RPCException {
        return (new RemoteSessionManager(getRPCManager(), addr));
    }


    private StringHasher getStringHasher() {
        return (mStringHasher);
    }


    private void setStringHasher(StringHasher stringHasher) {
        mStringHasher = stringHasher;
    }


    public HashedString hash(String salt, String plainText) throws UserDBException {
        // Null plain text maps to null without touching the hasher.
        if (plainText == null) {
            return (null);
        }
        return (getStringHasher().hash(salt, plainText));
    }
}
