/*
 * Supplies the access control context for an invocation target, given whether session validation
 * is required, or throws AccessControlNotAvailable.
 */
package com.ellebex.rolloutexpress.net.rpc;

import java.security.AccessControlContext;

public interface AccessControlProvider
{
    public AccessControlContext provideAccessControl(boolean sessionValidationRequired,
                                                     String invocationTargetName)
    throws AccessControlNotAvailable;
}
