/*
 * Authenticates a JAAS login by passing a UserDBCallback to the handler given to initialize and
 * checking whether it reports a password match. initialize must run before login. A successful
 * login sets a flag that commit and abort return, and logout always reports success.
 */
package com.sun.n1.sps.userdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBCallback;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * A JAAS LoginModule that authenticates a user against the
 * ROX UserDB via a UserDBCallback.  commit() and abort() return
 * whether login succeeded; logout() always returns true.
 */
public class UserDBLoginModule implements LoginModule
{

	public boolean abort()
			throws LoginException
	{
		return mLoginSucceeded;
	}

	public boolean commit()
			throws LoginException
	{
		return mLoginSucceeded;
	}

	public boolean login()
			throws LoginException
	{
		// With no handler from initialize, credentials cannot be gathered, so login fails at once.
		if (mHandler == null)
			throw new LoginException();
			
		try
		{
			UserDBCallback userDBCallback = new UserDBCallback();
			Callback[] callbacks = { userDBCallback };
			mHandler.handle(callbacks);
			
			// On a mismatch the flag stays false, so commit and abort then return false.
			if (!userDBCallback.isPasswordMatch())
				throw new FailedLoginException(new ROXMessage("userdb.da.UNKNOWN_USER").toString());
				
			mLoginSucceeded = true;
			return true;
		}
		catch (IOException e)
		{
			// Handler I/O failures and unsupported callbacks both become one generic
			// LoginException that keeps the original as its cause.
			LoginException le = new LoginException(new ROXMessage("userdb.da.UNEXPECTED_ERROR").toString());
			le.initCause(e);
			throw le;
		}
		catch (UnsupportedCallbackException e)
		{
			LoginException le = new LoginException(new ROXMessage("userdb.da.UNEXPECTED_ERROR").toString());
			le.initCause(e);
			throw le;
		}
	}

	public boolean logout()
		throws LoginException
	{
		return true;
	}

	public void initialize(Subject subject,
		CallbackHandler handler,
		Map sharedState,
		Map options)
	{
		mHandler = handler;
	}


	/**
	 * Only a successful login sets this, and nothing resets it.
	 */
	private boolean mLoginSucceeded = false;
	private CallbackHandler mHandler;
}
