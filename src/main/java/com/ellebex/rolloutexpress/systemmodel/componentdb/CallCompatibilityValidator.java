/*
 * Checks a new component against an old one for call compatibility by running a fresh
 * CompatibilityValidator set to the call compatibility type.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

public class CallCompatibilityValidator {
    public static void validate(Component oldComponent, Component newComponent)
              throws ComponentDBException, RPCException, PersistenceManagerException {
        new CompatibilityValidator(CompatibilityValidator.COMPATIBILITY_TYPE_CALL).validate(oldComponent, newComponent);
    }
}
