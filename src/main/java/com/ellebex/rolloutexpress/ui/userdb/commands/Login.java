package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.SessionID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandBase;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.util.string.PasswordEscape;

import java.io.IOException;
import java.util.Vector;

/**
 * Command responsible for obtaining a SessionID from the SessionManager
 * based on the supplied login information.
 */
public class Login extends CommandBase {

    // the command helper reference.
    private static CommandHelp sHelp = new LoginHelp();

    /** The username for the user trying to login */
    private String mUsername;
    /** The password for the user trying to login. */
    private String mPassword;
    /** The result of the execution.  This will be a SessionID instance. */
    private SessionID mResult;


    public void setUsername(String username) {
        mUsername = username;
    }
    public String getUsername() {
        return mUsername;
    }

    /**
     * Only one password may be given per command. A second call throws IllegalStateException, and
     * so does a call after setEncodedPassword, because that setter also ends up here.
     */
    public void setPlaintextPassword(String plaintextPassword) {
        if (mPassword == null) {
            mPassword = plaintextPassword;
        } else {
            PackageInfo.throwBothEnPtPasswordFound();
        }
    }
    public String getPassword() {
        return mPassword;
    }

    /**
     * The encoded form is decoded and then passed through the plaintext setter. Supplying both -p
     * and -ep is therefore rejected in either order.
     */
    public void setEncodedPassword(String encodedPassword) throws IOException {
        setPlaintextPassword(PasswordEscape.decodePassword(encodedPassword));
    }

    protected void setResult(SessionID result) {
        mResult = result;
    }

    public SessionID getResult() {
        return mResult;
    }

    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * The context never keeps the old session, even when the new login fails. The result is stored
     * before the context is updated.
     */
    public void execute() throws Exception {
        // clear out the existing SessionID in the context services
        // before attempting to login.
        Context.getUIContextServices().setSessionID(null);

        // If something goes wrong here, the context services will not have a SessionID,
        // meaning that the session has effectively been "logged out".
        setResult(Context.getSessionManager().login(getUsername(), getPassword()));
        // Reached only if login returned without throwing. Whatever SessionID it returned becomes
        // the context's session.
        Context.getUIContextServices().setSessionID(getResult());
    }


    protected static class LoginHelp extends CommandHelpBase {

        private static final String COMMAND_PREFIX =
          "KEY:ui.udb.login.";
        private static final String MSG_USERNAME_DESC =
          COMMAND_PREFIX + "USERNAME_DESC";
        private static final String MSG_PLAINTEXT_PASSWORD_DESC =
          COMMAND_PREFIX + "PLAINTEXT_PASSWORD_DESC";
        private static final String MSG_ENCODED_PASSWORD_DESC =
          COMMAND_PREFIX + "ENCODED_PASSWORD_DESC";
        private static final String MSG_RESULT_DESC =
          COMMAND_PREFIX + "RESULT_DESC";
        private static final String MSG_COMMAND_DESC =
          COMMAND_PREFIX + "COMMAND_DESC";

        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            map.addElement(new RequiredArgInfo(
              "username", MSG_USERNAME_DESC, "u"
            ));
            // Both password forms are listed as arguments. The setters reject a command that
            // supplies both.
            map.addElement(new RequiredPossiblyArgInfo(
              "plaintextPassword", MSG_PLAINTEXT_PASSWORD_DESC, "p"
            ));
            map.addElement(new RequiredPossiblyArgInfo(
              "encodedPassword", MSG_ENCODED_PASSWORD_DESC, "ep"
            ));
            return map;
        }

        protected ResultInfo getResultMap() {
            return new ResultInfo("result", MSG_RESULT_DESC);
        }

        LoginHelp() {
            super(Login.class,
              MSG_COMMAND_DESC);
        }
    }

}
