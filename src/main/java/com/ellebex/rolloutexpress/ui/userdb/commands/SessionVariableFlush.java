/*
 * Builds a command that passes a user's name and one password to the session manager's
 * recryptSessionVariables call, with the flag set to true and no old password. The password can
 * arrive as plaintext or in encoded form, and both forms end up in one field, so giving both is
 * rejected. The nested help class declares the username as required and the two password forms as
 * possibly required, using argument names that match the setter property names.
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
 * flushes the session variables of a user.
 */
public class SessionVariableFlush
extends CommandBase
{
    private String mUsername;
    private String mPassword;

    private static CommandHelp sHelp =
        new SessionVariableFlushHelp();
    
    public void setUsername( String username )
    {
        mUsername = username;
    }
    
    /**
     * @return the name of the user whose session variables are flushed.
     */
    public String getUsername()
    {
        return mUsername;
    }

    public void setPlaintextPassword( String plaintextPassword )
    {
        // Only the first non-null password is kept, and a second assignment from either setter
        // calls the shared error. A null first call leaves the field open for a later one.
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
	 * @return the password given in plaintext or decoded form.
	 */
	public String getPassword()
	{
		return mPassword;
	}

    public void setEncodedPassword( String encodedPassword )
    throws IOException
    {
        // The password is decoded before it reaches the shared guard, so an encoded password
        // counts against the same one-password rule as a plaintext one. A decoding failure
        // surfaces as IOException and leaves the field untouched.
        setPlaintextPassword( PasswordEscape.decodePassword( encodedPassword ) );
    }
	
	public CommandHelp getHelp()
	{
		return sHelp;
	}

	/**
	 * execute the flush command through the session manager.
	 * @throws Exception if necessary.
	 */
	public void execute()
	throws Exception
	{
		SessionManager sm = Context.getSessionManager();
		// Passing true with a null old password is what separates this call from the re-encrypt
		// command, which passes false and an old password.
		sm.recryptSessionVariables( true, getUsername(), getPassword(), null );
	}

    protected static class SessionVariableFlushHelp
    extends CommandHelpBase
    {
        private static final String COMMAND_PREFIX = "KEY:ui.udb.sv.fl";
        private static final String MSG_NAME_DESC = COMMAND_PREFIX + ".NAME_DESC";
        private static final String MSG_PLAINTEXT_PASSWORD_DESC = COMMAND_PREFIX + ".PLAINTEXT_PASSWORD_DESC";
        private static final String MSG_ENCODED_PASSWORD_DESC = COMMAND_PREFIX + ".ENCODED_PASSWORD_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";

        protected Vector getArgumentMap()
        {
            Vector map = super.getArgumentMap();
            map.addElement( new RequiredArgInfo( "username", MSG_NAME_DESC, "u" ) );
            map.addElement( new RequiredPossiblyArgInfo( "plaintextPassword", MSG_PLAINTEXT_PASSWORD_DESC, "p" ) );
            map.addElement( new RequiredPossiblyArgInfo( "encodedPassword", MSG_ENCODED_PASSWORD_DESC, "ep" ) );
            return( map );
        }
        
        SessionVariableFlushHelp()
        {
            super( SessionVariableFlush.class, MSG_COMMAND_DESC );
        }
    }
}
