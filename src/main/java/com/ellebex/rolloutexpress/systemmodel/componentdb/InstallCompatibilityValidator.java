package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * Checks whether two components are compatible for an in-place install
 * upgrade.
 */
public class InstallCompatibilityValidator {

    /**
     * Returns true if oldComponent and newComponent are compatible in-
     * place upgrades of each other.
     */
    public static boolean validate(Component oldComponent, Component
        newComponent)
        throws ComponentDBException, RPCException, PersistenceManagerException {

        // Each call builds a fresh validator, so no state carries over between calls.
        CompatibilityValidator validator = new CompatibilityValidator(CompatibilityValidator.COMPATIBILITY_TYPE_INSTALL);
        return validator.validate(oldComponent, newComponent);
    }

    public static boolean validate(Component oldComponent, Component
        newComponent, String paramOfInterest)
        throws ComponentDBException, RPCException, PersistenceManagerException {

        CompatibilityValidator validator = new CompatibilityValidator(CompatibilityValidator.COMPATIBILITY_TYPE_INSTALL);
        // Same construction as above, with paramOfInterest passed through to the validator.
        return validator.validate(oldComponent, newComponent, paramOfInterest);
    }

}
