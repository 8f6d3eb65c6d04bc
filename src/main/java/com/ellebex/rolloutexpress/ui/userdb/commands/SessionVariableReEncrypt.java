/*
 * Builds a command that passes a user's name, a new password and an old password to the session
 * manager's recryptSessionVariables call, with the flag set to false. Each password can arrive as
 * plaintext or encoded. Encoded values are decoded and routed through the plaintext setters, so
 * each of the two password fields enforces its own one-value rule. The nested help class lists the
 * username as required and all four password forms as possibly required.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandBase;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.util.string.PasswordEscape;

import java.io.IOException;
import java.util.Vector;

/**
 * re-encrypts the session variables of a user with a new password.
 */
public class SessionVariableReEncrypt
extends CommandBase
{
    private String mUsername;
    private String mPassword;
    private String mOldPassword;

    private static CommandHelp sHelp =
        new SessionVariableReEncryptHelp();
    
    public void setUsername( String username )
    {
        mUsername = username;
    }
    
    /**
     * @return the name of the user whose session variables are re-encrypted.
     */
    public String getUsername()
    {
        return mUsername;
    }

    public void setPlaintextPassword( String plaintextPassword )
    {
        // This guards only the new password. The old password has a separate field and guard, so
        // giving the new one in plaintext and the old one encoded is accepted.
        if( mPassword == null )
        {
            mPassword = plaintextPassword;
        }
        else
        {
            PackageInfo.throwBothEnPtPasswordFound();
        }
    }

	/**
	 * @return the new password given in plaintext or decoded form.
	 */
	public String getPassword()
	{
		return mPassword;
	}

    public void setOldPlaintextPassword( String oldPassword )
    {
        // The old password follows the same rule: a second non-null assignment from either
        // old-password setter calls the shared error, the same one used for the new password.
        if( mOldPassword == null )
        {
            mOldPassword = oldPassword;
        }
        else
        {
            PackageInfo.throwBothEnPtPasswordFound();
        }
    }

	/**
	 * @return the old password given in plaintext or decoded form.
	 */
	public String getOldPassword()
	{
		return mOldPassword;
	}
    
    public void setEncodedPassword( String encodedPassword )
    throws IOException
    {
        // The value is decoded first and then goes through the plaintext setter, so both input
        // forms share one guard. A failed decode throws IOException before any field is set.
        setPlaintextPassword( getDecodedPassword( encodedPassword ) );
    }

    public void setOldEncodedPassword( String oldEncodedPassword )
    throws IOException
    {
        setOldPlaintextPassword( getDecodedPassword( oldEncodedPassword ) );
    }
	
	public CommandHelp getHelp()
	{
		return sHelp;
	}

	/**
	 * execute the re-encrypt command through the session manager.
	 * @throws Exception if necessary.
	 */
	public void execute()
	throws Exception
	{
		SessionManager sm = Context.getSessionManager();
		// Passing false with an old password distinguishes this call from the flush command, which
		// passes true and null. The arguments go in the order user, new password, old password.
		sm.recryptSessionVariables( false, getUsername(), getPassword(), getOldPassword() );
	}

    private String getDecodedPassword( String encodedPassword )
    throws IOException
    {
        return PasswordEscape.decodePassword( encodedPassword );
    }

    protected static class SessionVariableReEncryptHelp
    extends CommandHelpBase
    {
        private static final String COMMAND_PREFIX = "KEY:ui.udb.sv.re";
        private static final String MSG_NAME_DESC = COMMAND_PREFIX + ".NAME_DESC";
        private static final String MSG_PLAINTEXT_PASSWORD_DESC = COMMAND_PREFIX + ".PLAINTEXT_PASSWORD_DESC";
        private static final String MSG_OLD_PLAINTEXT_PASSWORD_DESC = COMMAND_PREFIX + ".OLD_PLAINTEXT_PASSWORD_DESC";
        private static final String MSG_ENCODED_PASSWORD_DESC = COMMAND_PREFIX + ".ENCODED_PASSWORD_DESC";
        private static final String MSG_OLD_ENCODED_PASSWORD_DESC = COMMAND_PREFIX + ".OLD_ENCODED_PASSWORD_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";

        protected Vector getArgumentMap()
        {
            Vector map = super.getArgumentMap();
            // The short forms op and oep mirror p and ep for the old password, and the argument
            // names match the setter properties.
            map.addElement( new RequiredArgInfo( "username", MSG_NAME_DESC, "u" ) );
            map.addElement( new RequiredPossiblyArgInfo( "plaintextPassword", MSG_PLAINTEXT_PASSWORD_DESC, "p" ) );
            map.addElement( new RequiredPossiblyArgInfo( "oldPlaintextPassword", MSG_OLD_PLAINTEXT_PASSWORD_DESC, "op" ) );
            map.addElement( new RequiredPossiblyArgInfo( "encodedPassword", MSG_ENCODED_PASSWORD_DESC, "ep" ) );
            map.addElement( new RequiredPossiblyArgInfo( "oldEncodedPassword", MSG_OLD_ENCODED_PASSWORD_DESC, "oep" ) );
            return( map );
        }
        
        SessionVariableReEncryptHelp()
        {
            super( SessionVariableReEncrypt.class, MSG_COMMAND_DESC );
        }
    }
}
