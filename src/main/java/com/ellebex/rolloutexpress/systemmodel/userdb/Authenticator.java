package com.ellebex.rolloutexpress.systemmodel.userdb;

/**
 * Implementations return a UserID on success and report every failure by throwing
 * AuthenticationException.
 */
public interface Authenticator
{
    /*
     * Authenticate the user. Returns the userID if authentication is
     * successful. If not, throws an AuthenticationException with an
     * appropriate error message.
     */
    UserID authenticate(String userID, String password)
        throws AuthenticationException ;
}
// END: Authenticator
