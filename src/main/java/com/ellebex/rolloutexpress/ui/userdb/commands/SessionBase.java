package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.net.rpc.ContextException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandBase;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.util.string.PasswordEscape;

import java.io.IOException;
import java.util.Vector;

/**
 * <code>SessionBase</code> is the abstract base class for all commands that
 * provide support for UserDB admin sessions.  It supports logging into
 * a UserDB session before execution.
 *
 */
public abstract class SessionBase
    extends CommandBase {

    /**
     * Default help class, used to provide arguments common to all commands
     * which are subclasses of {@link SessionBase}.
     */
    public static class SessionBaseHelp extends CommandHelpBase
    {
        //////////////////////////////////////////////
        //  Prefix Message Keys
        //////////////////////////////////////////////

        /**
         * Prefix for used for all message IDs contained in here.
         */
        private static final String COMMAND_PREFIX =
            "KEY:ui.udb.session.";

        ////////////////////////////////////////
        //  Args Description Message Keys
        ////////////////////////////////////////

        private static final String MSG_USERNAME_DESC =
            SessionBaseHelp.COMMAND_PREFIX + "USERNAME_DESC";
        private static final String MSG_PLAINTEXT_PASSWORD_DESC =
            SessionBaseHelp.COMMAND_PREFIX + "PLAINTEXT_PASSWORD_DESC";
        private static final String MSG_ENCODED_PASSWORD_DESC =
            SessionBaseHelp.COMMAND_PREFIX + "ENCODED_PASSWORD_DESC";
        private static final String MSG_SESSIONID_DESC =
            SessionBaseHelp.COMMAND_PREFIX + "SESSIONID_DESC";

        ////////////////////////////////////////
        //  Methods
        ////////////////////////////////////////

        /**
         * Get the argument information.
         */
        protected Vector getArgumentMap() {
            Vector args = super.getArgumentMap();
            // All four session options use RequiredPossiblyArgInfo. Subclasses call super first,
            // so these always precede their own arguments. Keys take the form
            // KEY:ui.udb.session.USERNAME_DESC.
            args.addElement(new RequiredPossiblyArgInfo("username",
                SessionBaseHelp.MSG_USERNAME_DESC, "u"));
            args.addElement(new RequiredPossiblyArgInfo("plaintextPassword",
                SessionBaseHelp.MSG_PLAINTEXT_PASSWORD_DESC, "p"));
            args.addElement(new RequiredPossiblyArgInfo("encodedPassword",
                SessionBaseHelp.MSG_ENCODED_PASSWORD_DESC, "ep"));
            args.addElement(new RequiredPossiblyArgInfo("sessionID",
                SessionBaseHelp.MSG_SESSIONID_DESC, "s"));
            return args;
        }

        /**
         * Construct.
         */
        public SessionBaseHelp(Class clazz, String desc) {
            super(clazz, desc);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //  Properties
    ////////////////////////////////////////////////////////////////////////////

    /**
     * The user's username.
     */
    private String mUsername;

    /**
     * The user's password in plain text.
     */
    private String mPassword;

    /**
     * The session ID of the logged in user.
     */
    private SessionID mSessionID;

    ////////////////////////////////////////////////////////////////////////////
    //  Property Methods
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Set authentication string for UDB admin session.
     * @param username Username.
     */
    public void setUsername(String username) {
        mUsername = username;
    }

    /**
     * Get authentication string for UDB admin session.
     * @return Username.
     */
    public String getUsername() {
        return mUsername;
    }

    /**
     * Set authentication string for UDB admin session.
     * @param plaintextPassword Plain text password.
     */
    public void setPlaintextPassword(String plaintextPassword)
        throws ContextException, RPCException, UserDBException {

        // A second call to a password setter finds mPassword already set and throws, so giving
        // both a plain text and an encoded password fails. setEncodedPassword also comes through
        // here. Login runs inside this setter and reads getUsername(), so the username must be set
        // before either password. The UI context's session ID is cleared before login, so if login
        // throws the context holds no session.
        if (mPassword == null) {
            // Set only if desired password value is not stored.
            mPassword = plaintextPassword;
        } else {
            // Both plain and encoded text values found.
            PackageInfo.throwBothEnPtPasswordFound();
        }

        // First clear session ID.
        Context.getUIContextServices().setSessionID(null);

        // Login to server.
        setSessionID(Context.getSessionManager().login(getUsername(),
                                                       getPassword()));
    }

    /**
     * Set authentication string for UDB admin session.
     * @param encodedPassword Encoded password.
     */
    public void setEncodedPassword(String encodedPassword)
        throws ContextException, RPCException, UserDBException,
               IOException {
        // Decodes first, then takes the plain text path, including the both-passwords check and
        // the login.
        setPlaintextPassword(decodePassword(encodedPassword));
    }

    /**
     * Get authentication string for UDB admin session.
     * @return Plain text password.
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * Decode the password argument.
     * @param encodedPassword Encoded password to decode.
     */
    protected static String decodePassword(String encodedPassword)
            throws IOException
    {
        // Any IOException from decoding propagates out of setEncodedPassword before any login is
        // attempted.
        return PasswordEscape.decodePassword(encodedPassword);
    }

    /**
     * Set session to use previously-established admin session.
     * @param sessionID SessionID for existing admin session.
     */
    public void setSessionID(SessionID sessionID)
        throws ContextException {
        // The field and the UI context services are updated together, keeping them in step. The
        // password setter relies on this to install the session that login returns.
        mSessionID = sessionID;
        Context.getUIContextServices().setSessionID(mSessionID);
    }

    /**
     * Get sessionID to use previously-established admin session.
     * @return sessionID for existing admin session.
     */
    public SessionID getSessionID() {
        return mSessionID;
    }

    /**
     * Checks only that the session manager reports a current user. No per-command permission is
     * checked here.
     */
    public void authorize() throws Exception {
        // Ensure we've authenticated (a.k.a we're logged in).
        if ( Context.getSessionManager().
                     getCurrentUserID() == null ) {

            // Reached when no password login has succeeded and no given session ID has produced a
            // current user.
            PackageInfo.throwSessionNotValid();
        }
    }

}
