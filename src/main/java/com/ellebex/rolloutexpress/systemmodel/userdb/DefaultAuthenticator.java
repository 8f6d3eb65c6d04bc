/*
 * Looks up the user by name, hashes the given password with the subsystem's hasher, and runs a
 * JAAS login under the user's stored login configuration, answering its callbacks from those
 * values. The login runs inside doPrivileged. authenticate then sorts what comes out:
 * AuthenticationExceptions pass through, and other checked failures are logged and reported as an
 * unexpected error.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.util.logger.Logger;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Authenticates a user through the JAAS login configuration named in the user's record. The
 * internal module (UserDBLoginModule) is answered through a UserDBCallback that compares the
 * hashed password with the stored one; other modules get the name and password callbacks.
 */
class DefaultAuthenticator
    implements Authenticator
{
    /**
     * Supplies the hash function applied to the password before it is compared.
     */
    private UserDBSubsystem mSubsystem;

    DefaultAuthenticator(UserDBSubsystem inSubsystem) {
        mSubsystem = inSubsystem;
    }

    public UserID authenticate(final String inUsername, final String inPassword)
        throws AuthenticationException
    {
        try {
            // Checked exceptions from doAuthenticate arrive wrapped in PrivilegedActionException,
            // while unchecked ones propagate directly.
            return (UserID) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        return doAuthenticate(inUsername, inPassword);
                    }
                });
        } catch (PrivilegedActionException e) {
            Exception cause = e.getException();
            if (cause instanceof AuthenticationException)
                throw (AuthenticationException) cause;
            if (Logger.isErrorEnabled(this))
                Logger.error("authentication failed for " + inUsername, cause, this);
            throw new AuthenticationException(new ROXMessage(Messages.MSG_UNEXPECTED_ERROR), cause, 0);
        }
    }

    private UserID doAuthenticate(final String inUsername, final String inPassword)
        throws UserDBException, LoginException
    {
        // A null name skips the lookup and ends as an unknown user, the same outcome as no match
        // or an inactive record; only the first match is used.
        RemoteUser[] users = (inUsername == null) ? new RemoteUser[0]
            : UserTable.DEFAULT.executeSelectByUsername(inUsername);
        if (users.length == 0 || !users[0].getActive())
            throw new AuthenticationException(Messages.MSG_UNKNOWN_USER);
        final RemoteUser user = users[0];
        // The hash is computed once here, with the user name as first argument, so every callback
        // in the login sees the same value.
        final HashedString hashed = mSubsystem.hash(inUsername, inPassword);

        CallbackHandler handler = new CallbackHandler() {
                public void handle(Callback[] inCallbacks) throws UnsupportedCallbackException {
                    for (int i = 0; i < inCallbacks.length; i++) {
                        Callback cb = inCallbacks[i];
                        // The internal module only learns whether the hashes match. Name and
                        // password callbacks get the cleartext, and any other callback type aborts
                        // the login.
                        if (cb instanceof UserDBCallback)
                            ((UserDBCallback) cb).setPasswordMatch(hashed.equals(user.getPassword()));
                        else if (cb instanceof NameCallback)
                            ((NameCallback) cb).setName(inUsername);
                        else if (cb instanceof PasswordCallback)
                            ((PasswordCallback) cb).setPassword(inPassword == null ? null : inPassword.toCharArray());
                        else
                            throw new UnsupportedCallbackException(cb);
                    }
                }
            };

        try {
            new LoginContext(user.getLoginConfiguration(), handler).login();
        } catch (LoginException e) {
            // Any login failure is reported with the unknown-user message, with the LoginException
            // kept as cause.
            throw new AuthenticationException(new ROXMessage(Messages.MSG_UNKNOWN_USER), e, 0);
        }
        return user.getUserID();
    }
}
