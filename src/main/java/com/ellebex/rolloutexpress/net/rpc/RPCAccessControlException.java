/*
 * Converts an AccessDeniedException into the standard AccessControlException, keeping the original
 * so printed stack traces show both, the nested one after a separator.
 */
package com.ellebex.rolloutexpress.net.rpc;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.security.AccessControlException;
import java.security.Permission;

class RPCAccessControlException extends AccessControlException
{
    RPCAccessControlException(AccessDeniedException ade)
    {
        super(ade.getMessage(), (Permission ) ade.getPermission());
        _adException = ade;
        // Resets the kept exception's trace to the current stack, so the nested trace shows where
        // it was raised here.
        _adException.fillInStackTrace();
    }

    public void printStackTrace(PrintStream ps)
    {
        super.printStackTrace(ps);
        ps.println("\nNested Trace:\n");
        _adException.printStackTrace(ps);
    }

    public void printStackTrace(PrintWriter pw)
    {
        super.printStackTrace(pw);
        pw.println("\nNested Trace:\n");
        _adException.printStackTrace(pw);
    }

    public void printStackTrace()
    {
        printStackTrace(System.err);
    }

    private AccessDeniedException _adException;
}
