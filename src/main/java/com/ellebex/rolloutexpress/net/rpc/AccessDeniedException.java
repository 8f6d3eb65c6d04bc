/*
 * Wraps an AccessControlException as an RPC access-denied error, keeping the denied permission
 * when it is a ROXPermission so callers can read it through getPermission.
 */
package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.systemmodel.userdb.ROXPermission;

import java.security.AccessControlException;
import java.security.Permission;

/**
 * The exception thrown when an access denied situation occurs.
 *
 */
public class AccessDeniedException extends RPCException
{
    private ROXPermission mPermission;

    private AccessDeniedException()
    {
    }

    AccessDeniedException(AccessControlException se)
    {
        super(NetMessageCode.RPC_ACCESS_DENIED, se);
        Permission p = se.getPermission();
        if (p instanceof ROXPermission)
        {
            mPermission = (ROXPermission) p;
            mPermission.getMessage();
        }
    }

    /**
     * Returns null when the denied permission was not a ROXPermission.
     */
    public ROXPermission getPermission()
    {
        return mPermission;
    }
}
