/*
 * A JAAS callback that carries whether a password matched; it stays false until code in this
 * package sets it.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import javax.security.auth.callback.Callback;

public class UserDBCallback implements Callback
{
    private boolean mPasswordMatch = false;

    public boolean isPasswordMatch()
    {
        return mPasswordMatch;
    }

    void setPasswordMatch(boolean inPasswordMatch)
    {
        mPasswordMatch = inPasswordMatch;
    }
}
