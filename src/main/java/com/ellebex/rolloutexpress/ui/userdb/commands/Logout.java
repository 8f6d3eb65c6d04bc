/*
 * Command that ends a session through the session manager and then clears the session ID held by
 * the UI context services. When the optional sessionID argument is given, it is first installed in
 * the context services, so the logout acts on that session rather than on whichever one was
 * current. The nested help class registers that argument under the short name s.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.SessionID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandBase;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

/**
 * Command responsible for clearing the SessionID set on a UISession upon
 * successful logout from a SessionManager.
 */
public class Logout extends CommandBase {

    // the command helper reference.
    private static CommandHelp sHelp = new LogoutHelp();

    /**
     * Optional; when left null, the session already set in the UI context services is the one
     * logged out.
     */
    private SessionID mSessionID;

    public void setSessionID(SessionID sessionID) {
        mSessionID = sessionID;
    }
    public SessionID getSessionID() {
        return mSessionID;
    }

    public CommandHelp getHelp() {
        return sHelp;
    }


    /**
     * The final clearing runs only if logout returns normally; if logout throws, the context keeps
     * the ID it held before, including one just installed from the argument.
     */
    public void execute() throws Exception {
        if (getSessionID() != null) {
            Context.getUIContextServices().setSessionID(getSessionID());
        }

        // logout the user
        Context.getSessionManager().logout();

        // clear out the SessionID in the context services
        Context.getUIContextServices().setSessionID(null);
    }

    protected static class LogoutHelp extends CommandHelpBase {

        private static final String COMMAND_PREFIX =
          "KEY:ui.udb.logout.";
        private static final String MSG_SESSIONID_DESC =
          COMMAND_PREFIX + "SESSIONID_DESC";
        private static final String MSG_COMMAND_DESC =
          COMMAND_PREFIX + "COMMAND_DESC";

        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            map.addElement(new OptionalArgInfo(
              "sessionID", MSG_SESSIONID_DESC, "s"));
            return map;
        }

        LogoutHelp() {
            super(Logout.class,
              MSG_COMMAND_DESC);
        }
    }
}
