package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentTypeRefQuery;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;
import com.ellebex.rolloutexpress.systemmodel.plandb.SystemTypeTargeter;

import java.io.IOException;
import java.io.Reader;

/**
 *
 * A SystemTypeComponentToken instance records an occurrence of
 * a system type remote token in a configuration template.
 *
 */
 
class SystemTypeComponentToken extends InstalledComponentToken {

    /**
     * The name of the system type refered to by this token.
     */
    private String mTypeName;

    /**
     * The installation path of the component relative to the host
     * identified by ths token.  Can be null.
     */
    private Token mInstallPath;

    /**
     * The redirection information for this token.  Can be null.
     */
    private HostRedirectData mTargetRedirect;

    static public final String TOKEN_NAME = "systemType";

    /**
     * Create a SystemTypeComponentToken from the given input stream.
     *
     * @param template The template being used for parsing.
     * @param input The stream from which a system type reference is read.
     *
     * @throws IOException If the stream does not end in a terminator or
     * the stream cannot be read successfully.
     * @throws ConfigGenException If the stream contains an ill-formed system
     * type reference. See readSystemName for details.
     */
    SystemTypeComponentToken(NestedConfigTemplate template, Reader input) 
	throws IOException, ConfigGenException {

        // Parse order is the optional redirect, the colon, the type name, then the optional
        // install path. toStringBuffer writes the same order.
        mTargetRedirect = template.readTargetRedirect(input);
                
        template.readColon(input);
        mTypeName = template.readSystemName(input);
                
        mInstallPath = template.readInstallPath(input);
    }

    /**
     * Get the name of the system type referred to by this token.
     *
     * @return The name of the system type referred to by this token.
     */
    public String getTypeName() {
        return mTypeName;
    }

    /**
     * Get the relative installation path of the component, relative to the
     * host referred to by this token.
     * 
     * @return The installation path of the component relative to the host
     * referred to by this token.  Can be null.
     */
    public Token getInstallPath() {
        return mInstallPath;
    }

    /**
     * @return The host redirection data for this token.<br>
     * <br>
     * OR<br>
     * null.
     */
    public HostRedirectData getTargetRedirect() {
        return mTargetRedirect;
    }

    public InstalledTarget 	getTarget(ConfigGenerator generator,
                                          TargetedConfigContext cfgCtx,
                                          Caller caller,
                                          InstallDBContext idbCtx) 
        throws IOException, ConfigGenException, PersistenceManagerException, 
               RPCException {
        // The install path is resolved through the generator before targeting. A missing path
        // stays null.
        String installPath = getInstallPath() == null ? null : 
             getInstallPath().toString(generator);
                
        SystemTypeTargeter targeter = 
            new SystemTypeTargeter(getTypeName(), installPath, null);
                
        // The redirect only changes which host the targeter searches. The install path has already
        // been resolved through the generator, not the redirected context.
        cfgCtx = redirectCurrentHost(getTargetRedirect(), generator, cfgCtx);
                
        return targeter.getInstalledTarget(cfgCtx, caller, idbCtx);
    } 


    public void validate(VariableSettingsSource vars, boolean isPrimary,
                         ValidationContext ctx, Caller container)
        throws ConfigGenException {
        // Permission is checked only for the primary token, but any nested redirect and install
        // path are always validated.
        if (isPrimary) {
            ctx.checkPermitted(this);
        }

        if (getTargetRedirect() != null) {
            getTargetRedirect().validate(vars, ctx, container);
        }

        if (getInstallPath() != null) {
            getInstallPath().validate(vars, ctx, container);
        }
    }

    void toStringBuffer(StringBuffer buf) {
        buf.append("systemType");

        redirectToStrBuf(getTargetRedirect(), buf);

        buf.append(":");
        buf.append(getTypeName());

        installPathToStrBuf(getInstallPath(), buf);
    }


    protected InstalledComponentToken accept(TokenTransformer t)
        throws Exception {
        // Nested tokens are transformed on the result of super.accept, which is a copy whenever
        // cloneForTransform returned one.
        SystemTypeComponentToken result =
            (SystemTypeComponentToken)super.accept(t);

        result.mTargetRedirect = t.transform(result.getTargetRedirect());
        result.mInstallPath = t.transform(result.getInstallPath());

        return result;
    }

    protected void accept(TokenVisitor v)
        throws Exception {
        super.accept(v);
        // Nested tokens are visited after the token itself; either one may be null.
        v.visit(getTargetRedirect());
        v.visit(getInstallPath());
    }

    InstalledComponentToken cloneForTransform() {
        // This instance can be shared only when there are no nested tokens, because accept
        // replaces those fields on the object it returns.
        if ((getTargetRedirect() == null) && (getInstallPath() == null)) {
            return this;
        }
        
        return super.cloneForTransform();
    }

    InstalledComponentToken cloneForMapNames() {
        // mapNames rewrites mTypeName, so it always needs a real copy.
        return super.cloneForTransform();
    }

    public InstalledComponentToken mapNames(NameMapper mapper) {
        SystemTypeComponentToken result =
            (SystemTypeComponentToken)super.mapNames(mapper);

        // convert from MS local names, so that the error messages we 
        // get are human readable
        result.mTypeName = mapper.getNameMap().mapCompType(getTypeName());
        return result;
    }

    void validateNamespace(TokenPluginNSValidator v) throws Exception {
        super.validateNamespace(v);

        // A read-only view is enough, since only the plugin ID is read.
        ComponentTypeRef ctr = SingleComponentTypeRefQuery
            .byName(getTypeName()).selectReadOnlyView();
        v.getPlugin().validateNamespace(ctr.getPluginID(), getTypeName(), 
            TOKEN_NAME);
    }
}
