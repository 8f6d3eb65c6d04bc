package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;
import com.ellebex.rolloutexpress.systemmodel.plandb.TargetableComponentTargeter;

import java.io.IOException;
import java.io.Reader;

/**
 *
 * A TargetableComponentToken instance records an occurrence of
 * a targetable remote token in a configuration template.
 *
 */
 
class TargetableComponentToken extends InstalledComponentToken {

    /**
     * The redirection information for this token.  Can be null.
     */
    private HostRedirectData mTargetRedirect;

    /**
     * Passed to plugin namespace validation and matches the keyword that toStringBuffer writes.
     */
    static public final String TOKEN_NAME = "targetableComponent";

    /**
     * Create a TargetableComponentToken from the given input stream.
     *
     * @param template The template being used for parsing.
     * @param input The stream from which a targetable component reference
     * is read.
     *
     * @throws IOException If the stream does not end in a terminator or
     * the stream cannot be read successfully.
     * @throws ConfigGenException If the stream contains an ill-formed 
     * targetable component reference. See readTargetRedirect for details.
     */
    TargetableComponentToken(NestedConfigTemplate template, Reader input) 
	throws IOException, ConfigGenException 
    {
        // Only an optional target redirect follows the keyword. There is no colon and no name.
        mTargetRedirect = template.readTargetRedirect(input);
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
        throws IOException, ConfigGenException, 
               PersistenceManagerException, RPCException 
    {
        // Applying the redirect first means the targeter searches the redirected host. A null
        // redirect leaves cfgCtx unchanged.
        cfgCtx = redirectCurrentHost(getTargetRedirect(), generator, cfgCtx);
                
        TargetableComponentTargeter targeter =
            new TargetableComponentTargeter(null);
                
        return targeter.getInstalledTarget(cfgCtx, caller, idbCtx);
    }

    public void validate(VariableSettingsSource vars, boolean isPrimary,
                         ValidationContext ctx, Caller container)
        throws ConfigGenException 
    {
        // Permission is checked only for the primary token, while a redirect is always validated.
        if (isPrimary) {
            ctx.checkPermitted(this);
        }

        if (getTargetRedirect() != null) {
            getTargetRedirect().validate(vars, ctx, container);
        }
    }

    void toStringBuffer(StringBuffer buf) 
    {
        // Renders as targetableComponent followed by the redirect text, if there is one.
        buf.append("targetableComponent");
        redirectToStrBuf(getTargetRedirect(), buf);
    }


    protected InstalledComponentToken accept(TokenTransformer t)
        throws Exception 
    {
        TargetableComponentToken result =
            (TargetableComponentToken)super.accept(t);

        // The redirect is replaced on the result of super.accept, so this instance is modified
        // only when cloneForTransform returned it.
        result.mTargetRedirect = t.transform(result.getTargetRedirect());

        return result;
    }

    protected void accept(TokenVisitor v)
        throws Exception 
    {
        super.accept(v);
        v.visit(getTargetRedirect());
    }

    InstalledComponentToken cloneForTransform() 
    {
        // This instance can be shared only without a redirect, since accept writes the transformed
        // redirect onto the returned object.
        if (getTargetRedirect() == null) {
            return this;
        }
        
        return super.cloneForTransform();
    }
}
