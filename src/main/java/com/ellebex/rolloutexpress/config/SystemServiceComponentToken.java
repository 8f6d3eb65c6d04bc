package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleSystemServiceRefQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;
import com.ellebex.rolloutexpress.systemmodel.plandb.SystemServiceTargeter;

import java.io.IOException;
import java.io.Reader;

/**
 *
 * A SystemServiceComponentToken instance records an occurrence of
 * a system service remote token in a configuration template.
 *
 */
 
class SystemServiceComponentToken extends InstalledComponentToken {

    /**
     * The name of the system service refered to by this token.
     */
    private String mServiceName;

    /**
     * Passed to plugin namespace validation; it matches the keyword that toStringBuffer writes.
     */
    static public final String TOKEN_NAME = "systemService";

    /**
     * Create a SystemServiceComponentToken from the given input stream.
     *
     * @param template The template being used for parsing.
     * @param input The stream from which a system service reference is read.
     *
     * @throws IOException If the stream does not end in a terminator or
     * the stream cannot be read successfully.
     * @throws ConfigGenException If the stream contains an ill-formed system
     * service reference. See readSystemName for details.
     */
    SystemServiceComponentToken(NestedConfigTemplate template, Reader input) 
	throws IOException, ConfigGenException {

        // The syntax is a colon followed by the system name. Unlike systemType, no target redirect
        // or install path is read.
        template.readColon(input);
        mServiceName = template.readSystemName(input);
    }

    /**
     * Get the name of the system service referred to by this token.
     *
     * @return The name of the system service referred to by this token.
     */
    public String getServiceName() {
        return mServiceName;
    }

    public InstalledTarget 	getTarget(ConfigGenerator generator,
                                          TargetedConfigContext cfgCtx,
                                          Caller caller,
                                          InstallDBContext idbCtx) 
        throws IOException, ConfigGenException, PersistenceManagerException, 
               RPCException {
        // Targets by service name only. No host redirect applies, so cfgCtx is passed through
        // unchanged.
        SystemServiceTargeter targeter = 
            new SystemServiceTargeter(getServiceName());

        return targeter.getInstalledTarget(cfgCtx, caller, idbCtx);
    } 

    public void validate(VariableSettingsSource vars, boolean isPrimary,
                         ValidationContext ctx, Caller container)
        throws ConfigGenException {
        // Permission is checked only when this token is the primary one.
        if (isPrimary) {
            ctx.checkPermitted(this);
        }
    }

    void toStringBuffer(StringBuffer buf) {
        // Renders as, for example, systemService:db.
        buf.append("systemService");
        buf.append(":");
        buf.append(getServiceName());
    }

    InstalledComponentToken cloneForTransform() {
        return this;
    }

    InstalledComponentToken cloneForMapNames() {
        // mapNames rewrites mServiceName, so it always needs a real copy, even though
        // cloneForTransform shares this token.
        return super.cloneForTransform();
    }

    public InstalledComponentToken mapNames(NameMapper mapper) {
        SystemServiceComponentToken result =
            (SystemServiceComponentToken)super.mapNames(mapper);

        // convert from MS local names, so that the error messages we 
        // get are human readable
        result.mServiceName = mapper.getNameMap().mapSystemService(getServiceName());

        return result;
    }

    void validateNamespace(TokenPluginNSValidator v) throws Exception {
        super.validateNamespace(v);

        // Looks up the service by name to find its plugin. A failed lookup propagates out of this
        // method.
        SystemServiceRef ssr = SingleSystemServiceRefQuery
            .byName(getServiceName()).select();
        v.getPlugin().validateNamespace(ssr.getPluginID(), getServiceName(), 
            TOKEN_NAME);
    }
}
