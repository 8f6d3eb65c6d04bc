/*
 * Stands for the container inside a component reference. The class has no fields, so the
 * constructor reads nothing from input and the token always renders as "container". Targeting runs
 * the inherited caller check and then lets ContainerTargeter resolve the installed target from the
 * context. Validation only checks permission, and only when the token is primary.
 */
package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ContainerTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;

import java.io.IOException;
import java.io.Reader;

class ContainerComponentToken extends InstalledComponentToken {

    ContainerComponentToken(NestedConfigTemplate template, Reader input)
            throws IOException, ConfigGenException {
    }

    public InstalledTarget getTarget(ConfigGenerator generator,
                                     TargetedConfigContext cfgCtx,
                                     Caller caller,
                                     InstallDBContext idbCtx)

            throws IOException, ConfigGenException,
            PersistenceManagerException, RPCException {

        // The inherited caller check runs before any targeter is created.
        verifyComponentCaller(caller, true);  // sanity-checking
        ContainerTargeter targeter = new ContainerTargeter();
        return targeter.getInstalledTarget(cfgCtx, caller, idbCtx);
    }

    public void validate(VariableSettingsSource vars,
                         boolean isPrimary,
                         ValidationContext ctx,
                         Caller container)
            throws ConfigGenException {
        if(isPrimary) {
            ctx.checkPermitted(this);
        }
    }

    public static final String TOKEN_NAME = "container";    

    public String toString() {
        return TOKEN_NAME;
    }

    void toStringBuffer(StringBuffer buf) {
        buf.append(TOKEN_NAME);
    }

    InstalledComponentToken cloneForTransform() {
        // With no state to change, a transform can share this instance instead of copying it.
        return this;
    }
}
