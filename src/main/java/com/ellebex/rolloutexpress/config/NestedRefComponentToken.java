package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;
import com.ellebex.rolloutexpress.systemmodel.plandb.NestedRefTargeter;

import java.io.IOException;
import java.io.Reader;

/**
 * A config token that represents a reference to another component within
 * the same component container.
 *
 */
class NestedRefComponentToken extends InstalledComponentToken {
    //////////////////////////////
    // Constants
    //////////////////////////////

    public static final String TOKEN_NAME = "nestedRef";

    //////////////////////////////
    // Instance Data
    //////////////////////////////

    private String mRefName;

    //////////////////////////////
    // Constructors
    //////////////////////////////

    /**
     * Constructs a new nested reference component token from the
     * specified configuration input stream.
     */
    NestedRefComponentToken(NestedConfigTemplate template, Reader input)
            throws IOException, ConfigGenException {
        // Parses ":name" after the token name. toStringBuffer writes the same "nestedRef:name"
        // form back.
        template.readColon(input);
        mRefName = template.readIdentifier(input);
    }

    //////////////////////////////
    // Accessors
    //////////////////////////////

    public String getRefName() {
        return mRefName;
    }

    //////////////////////////////
    // Overrides
    //////////////////////////////

    // overrides
    public InstalledTarget getTarget(ConfigGenerator generator, TargetedConfigContext cfgCtx, Caller caller, InstallDBContext idbCtx)
            throws IOException, ConfigGenException, PersistenceManagerException, RPCException {
        // Verify that the caller is a component of some container.
        verifyComponentCaller(caller, true);

        // Create a targeter for this token.
        NestedRefTargeter targeter = new NestedRefTargeter(getRefName());

        // Have the targeter retrieve its target.
        return targeter.getInstalledTarget(cfgCtx, caller, idbCtx);
    }

    // overrides
    public void validate(VariableSettingsSource vars,
                         boolean isPrimary,
                         ValidationContext ctx,
                         Caller container)
            throws ConfigGenException {
        // The permission check applies only when this token comes first in the chain; secondary
        // positions are not checked here.
        if (isPrimary) ctx.checkPermitted(this);
    }

    // overrides
    void toStringBuffer(StringBuffer buf) {
        buf.append(TOKEN_NAME);
        buf.append(":");
        buf.append(getRefName());
    }

    // overrides
    InstalledComponentToken cloneForTransform() {
        // mRefName is set only in the constructor and never changed, so the instance is shared
        // instead of being copied.
        return this;
    }
}
