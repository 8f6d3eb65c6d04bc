/*
 * Runs the user-database command that changes one account's password. A caller sets the username
 * plus an old and a new password, each given either as plaintext or in encoded form. The encoded
 * setters decode the value and then pass it through the plaintext setters, so both forms share one
 * field and the same guard. execute then hands the three values to the UserManager obtained
 * through Context. The nested help class lists these arguments, with their message keys and short
 * names, after those inherited from SessionBase's help.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.io.IOException;
import java.util.Vector;

/**
 * Change a user account's password
 *
 */
public class ChangePassword extends SessionBase
{
    //
    // Members
    //

    private static CommandHelp sHelp = new ChangePasswordHelp();

    private String mUsername;
    /**
     * Each password field stays null until its first value arrives, and that null is what lets the
     * setters accept exactly one value per side.
     */
    private String mOldPassword;
    private String mNewPassword;

    //
    // Access methods
    //

    public void setUsername(String username)
    {
        mUsername = username;
    }
    public String getUsername()
    {
        return mUsername;
    }

    public void setOldPlaintextPassword(String oldPlaintextPassword)
    {
        // Only the first value is stored; a second one, plaintext or decoded from the encoded
        // form, goes to PackageInfo.throwBothEnPtPasswordFound instead of overwriting the first.
        if ( mOldPassword == null ) {
            mOldPassword = oldPlaintextPassword;
        } else {
            PackageInfo.throwBothEnPtPasswordFound();
        }
        
    }
    public String getOldPassword()
    {
        return mOldPassword;
    }

    public void setNewPlaintextPassword(String newPlaintextPassword)
    {
        // Same one-value rule as the old password, but kept on its own field, so setting the old
        // password never blocks setting the new one.
        if ( mNewPassword == null ) {
            mNewPassword = newPlaintextPassword;
        } else {
            PackageInfo.throwBothEnPtPasswordFound();
        }        
    }
    public String getNewPassword()
    {
        return mNewPassword;
    }

    public void setOldEncodedPassword(String oldEncodedPassword)
        throws IOException
    {
        // decodePassword comes from the base class; if it throws IOException the plaintext setter
        // is never reached, so the field keeps its earlier state.
        setOldPlaintextPassword(decodePassword(oldEncodedPassword));
    }

    public void setNewEncodedPassword(String newEncodedPassword)
        throws IOException
    {
        setNewPlaintextPassword(decodePassword(newEncodedPassword));
    }    

    //
    // Public methods
    //

    public CommandHelp getHelp()
    {
        return sHelp;
    }

    public void execute()
        throws Exception
    {
        UserManager userManager = Context.getUserDBAdmin().getUserManager();
        // Arguments that were never set reach changePassword as null, and any exception it raises
        // propagates out of execute.
        userManager.changePassword(getUsername(), getOldPassword(), getNewPassword());
    }

    protected static class ChangePasswordHelp extends SessionBase.SessionBaseHelp
    {
        /**
         * Message keys are this prefix plus a suffix, for example MSG_USERNAME_DESC becomes
         * KEY:ui.udb.u.cp.USERNAME_DESC.
         */
        private static final String COMMAND_PREFIX =
                "KEY:ui.udb.u.cp.";
        private static final String MSG_USERNAME_DESC = COMMAND_PREFIX +
                "USERNAME_DESC";
        private static final String MSG_OLD_PLAINTEXT_PASSWORD_DESC = COMMAND_PREFIX +
                "OLD_PLAINTEXT_PASSWORD_DESC";
        private static final String MSG_NEW_ENCODED_PASSWORD_DESC = COMMAND_PREFIX +
                "NEW_ENCODED_PASSWORD_DESC";
        private static final String MSG_OLD_ENCODED_PASSWORD_DESC = COMMAND_PREFIX +
                "OLD_ENCODED_PASSWORD_DESC";
        private static final String MSG_NEW_PLAINTEXT_PASSWORD_DESC = COMMAND_PREFIX +
                "NEW_PLAINTEXT_PASSWORD_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX +
                "COMMAND_DESC";                                                     

        
        protected Vector getArgumentMap()
        {
            // Starts from the inherited argument list, then appends username as a required
            // argument with short name un. After it come the four password forms, each as a
            // RequiredPossiblyArgInfo, in the order old plaintext, new plaintext, old encoded, new
            // encoded.
            Vector v = super.getArgumentMap();
            v.addElement(
                    new CommandHelpBase.RequiredArgInfo(
                            "username",
                            MSG_USERNAME_DESC,
                            "un"));
            v.addElement(
                    new CommandHelpBase.RequiredPossiblyArgInfo(
                            "oldPlaintextPassword",
                            MSG_OLD_PLAINTEXT_PASSWORD_DESC,
                            "op"));
            v.addElement(
                    new CommandHelpBase.RequiredPossiblyArgInfo(
                            "newPlaintextPassword",
                            MSG_NEW_PLAINTEXT_PASSWORD_DESC,
                            "np"));
            v.addElement(
                    new CommandHelpBase.RequiredPossiblyArgInfo(
                            "oldEncodedPassword",
                            MSG_OLD_ENCODED_PASSWORD_DESC,
                            "oep"));

            v.addElement(
                    new CommandHelpBase.RequiredPossiblyArgInfo(
                            "newEncodedPassword",
                            MSG_NEW_ENCODED_PASSWORD_DESC,
                            "nep"));

            return v;
        }

        ChangePasswordHelp()
        {
            super(
                    ChangePassword.class,
                    MSG_COMMAND_DESC);
        }
    }

}
