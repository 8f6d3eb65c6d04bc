package com.ellebex.rolloutexpress.systemmodel.userdb;

/**
 * Thrown when saving a user would clear the user's session variables and the caller did not
 * force it. The argument is the reason: 0 = login configuration changed, 1 = password changed.
 */
public class ClearSessionVarsException
    extends UserDBException
{
    private ClearSessionVarsException() {
    }

    public ClearSessionVarsException(Integer inReason) {
        super("userdb.FORCE_CLEAR_SESSION_VARS", inReason);
    }
}
