/*
 * Refers to a component through a dependee name, read from text of the form "dependee:name" and
 * written back in that same form. Targeting runs the inherited caller check and then lets
 * DependeeTargeter resolve the installed target for that name. Validation only checks permission,
 * and only when the token is primary.
 */
package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.DependeeTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;

import java.io.IOException;
import java.io.Reader;

class DependeeComponentToken extends InstalledComponentToken {

    private String mDependeeName;

    DependeeComponentToken(NestedConfigTemplate template, Reader input)
            throws IOException, ConfigGenException {
        // The colon must come first, and the name follows directly after it.
        template.readColon(input);
        mDependeeName = template.readIdentifier(input);
    }

    public String getDependeeName() {
        return mDependeeName;
    }

    public InstalledTarget getTarget(ConfigGenerator generator,
                                     TargetedConfigContext cfgCtx,
                                     Caller caller,
                                     InstallDBContext idbCtx)

            throws IOException, ConfigGenException,
            PersistenceManagerException, RPCException {

        verifyComponentCaller(caller, true);
        DependeeTargeter targeter = new DependeeTargeter(getDependeeName());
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

    public static final String TOKEN_NAME = "dependee";    

    void toStringBuffer(StringBuffer buf) {
        buf.append(TOKEN_NAME);
        buf.append(":");
        buf.append(getDependeeName());
    }

    /**
     * The name is set only in the constructor, so a transform can share this instance.
     */
    InstalledComponentToken cloneForTransform() {
        return this;
    }
}
