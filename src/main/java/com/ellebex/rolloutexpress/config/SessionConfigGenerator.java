package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionID;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVarDescriptor;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariable;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariableSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.SingleSessionVarDescriptorQuery;
import com.ellebex.rolloutexpress.systemmodel.userdb.SummarySessionVarDescriptor;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;

import java.io.IOException;

/**
 *
 * SessionConfigGenerator generates text sutable for resolving session
 * variables.
 *
 */
 
class SessionConfigGenerator extends ConfigGenerator {

    // Define predefined names
    private static final String SESSION_ID_VARNAME = "sys:sessionID";

    /**
     * Resolved through the callback generator, so the session ID check uses the host being
     * generated for, not a fixed host.
     */
    private static final HostVarToken CURRENT_HOST_NAME_TOKEN
        = new HostVarToken("sys.hostName", null);

    // Instance data
    private SessionVariableSet mSessionVariables;
    private SessionID mSessionID;
    private SessionManager mSessionManager;
    private boolean mHideSecureVariables;

    /**
     * The session variables and session ID are fetched once here; resolveLocal and
     * resolveSessionID use these values. A failure in either fetch is wrapped as a
     * ConfigGenException.
     */
    SessionConfigGenerator(ConfigGenerator parentScope, 
                           SessionManager sessionManager,
                           boolean hideSecureVariables) 
        throws ConfigGenException {
        super(parentScope);
        mSessionManager = sessionManager;
        mHideSecureVariables = hideSecureVariables;
        try {
            mSessionVariables = mSessionManager.getSessionVariables();
            mSessionID = mSessionManager.getCurrentSessionID();
        } catch (UserDBException e) {
            throw new ConfigGenException(e);
        } catch (RPCException e) {
            throw new ConfigGenException(e);
        }
    }

    String resolveLocal(SessionVarToken token,
                        ConfigGenerator callbackGenerator, 
                        Caller caller)
        throws ConfigGenException, IOException {
        String varName = token.getVarName();

        // Resolve any predefined names
        if (SESSION_ID_VARNAME.equals(varName)) {
            // The predefined name is checked before the variable set, so a session variable named
            // sys:sessionID can never override it.
            return resolveSessionID(callbackGenerator);
        }

        // return the variable if it is defined
        if (mSessionVariables != null) {
            SessionVariable var = mSessionVariables.getVariable(varName);
            if (var != null) {
                // When hiding is on, secure values are masked with a fixed string so the real
                // value never reaches the output. Non-secure values are returned unchanged.
                if (mHideSecureVariables && var.getSecure()) {
                    return "*****";
                } else {
                    return var.getValue();
                }
            }
        }
        // otherwise, act like it's not defined.
        throw unresolvedSessionVar(varName);
    }

    /**
     * Checks run in this order: no session ID, then no host name, then no subsystem, then host not
     * allowed. Only after all of them pass is the ID, or its mask, returned.
     */
    private String resolveSessionID(ConfigGenerator callbackGenerator)
        throws ConfigGenException, IOException {

        if (mSessionID != null) {
            // get the host model name
            String currentHostName = getCurrentHostName(callbackGenerator);
            // ask the config gen subsystem to check if the name is ok
            ConfigGenSubsystem subsys =
                ConfigGenSubsystem.getInstance();
            if (subsys == null) {
                throw ConfigGenException.noMSForSessionID();
            }
                
            if (!subsys.allowSessionIDOnHost(currentHostName)) {
                throw ConfigGenException
                    .sessionIDNotAllowedOnHost(currentHostName);
            }
            // If we've gotten this far, session id is ok on this host.
            if (mHideSecureVariables) {
                return "*****";
            } else {
                return mSessionID.toString();
            }
        } else {
            // no sessiond ID
            throw ConfigGenException.noSessionID();
        }
    }

    /**
     * Any ConfigGenException from the host name lookup becomes noHostForSessionID, and the
     * original cause is dropped. An IOException passes through unchanged.
     */
    private String getCurrentHostName(ConfigGenerator gen)
        throws ConfigGenException, IOException {
        try {
           return CURRENT_HOST_NAME_TOKEN.toString(gen);
        } catch (ConfigGenException e) {
           throw ConfigGenException.noHostForSessionID();
        }
    }
    
    /**
     * Builds the error for an undefined variable. As side effects it may save a new descriptor and
     * add an empty variable to the session. Every persistence and RPC failure along the way is
     * ignored, so a caller always gets the exception back.
     */
    private UnresolvedSessionVarException unresolvedSessionVar(String varName) {
        SummarySessionVarDescriptor desc = null;
        try {
            desc = SingleSessionVarDescriptorQuery.byName(varName)
                .selectSummaryView();
        } catch (PersistenceManagerException e) {
            // Ignored.
        } catch (RPCException e) {
            // Ignored.
        }

        if (desc == null) {
            // If there is no descriptor, then create one for later use if
            // possible. Put something in the description column so that it
            // doesn't linger forever if the user absolutely refuses to
            // add content to the description column.
            SessionVarDescriptor descriptor
                = new SessionVarDescriptor(varName);
            descriptor.setDescription(new ROXMessage(
                "config.UNRES_SESSION_VAR_DESCRIPTION", varName).toString());
            // A new descriptor defaults to secure, so a value later entered for it is masked until
            // someone marks it otherwise.
            descriptor.setSecure(true);
            try {
                descriptor.save();
                // If the save fails, desc stays null. The variable is then added as secure, and
                // the message offers the add-variable hint.
                desc = descriptor;
            } catch (RPCException e) {
                // Ignored. We may let through variables that are non-secure.
            } catch (PersistenceManagerException e) {
                // Ignored. We may let through variables that are non-secure.
            } catch (UserDBException e) {
                // Ignored. We may let through variables that are non-secure.
            }
        }

        // Add the descriptor to the variable set. This will ensure that the
        // user's attention will be drawn to it immediately.
        try {
            SessionVariableSet set = mSessionManager.getSessionVariables();
            if (set != null) {
                // A variable is added only when it is absent, so resolving the same missing name
                // repeatedly creates one empty entry, not several.
                if (!set.contains(varName)) {
                    set.add(new SessionVariable(varName, "",
                         desc == null ? true : desc.getSecure()));
                    mSessionManager.setSessionVariables(set);
                }
            }
        } catch (UserDBException e) {
            // Ignored.
        } catch (RPCException e) {
            // Ignored.
        }

        ROXMessage addVarMsg
                = new ROXMessage("config.UNRES_SESSION_VAR_ADDVAR");
        ROXMessage editVarMsg
                = new ROXMessage("config.UNRES_SESSION_VAR_EDITVAR");
        // The message arguments are the name, the description (empty when there is no descriptor),
        // and either the add hint or the edit hint.
        ROXMessage msg
            = new ROXMessage("config.UNRES_SESSION_VAR",
            new Object [] { varName,
                      desc == null ? "" : desc.getDescription(),
                      desc == null ? addVarMsg : editVarMsg });
        return new UnresolvedSessionVarException(msg, varName);
    }

    /**
     * True only for sys:sessionID.
     */
    static boolean isPredefName(String predef) {
        return SESSION_ID_VARNAME.equals(predef);
    }
}
