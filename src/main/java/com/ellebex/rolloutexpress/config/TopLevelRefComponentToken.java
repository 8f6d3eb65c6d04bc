/*
 * A token naming a top-level reference, with an optional host redirect and optional install path.
 * Lookup turns it into an installed target through a TopLevelRefTargeter. The constructor reads
 * the parts in the order toStringBuffer writes them. Validation, visiting and transforming all
 * reach into the redirect and install path, since either may hold tokens of its own.
 */
package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;
import com.ellebex.rolloutexpress.systemmodel.plandb.TopLevelRefTargeter;

import java.io.IOException;
import java.io.Reader;

/**
 * Token for referring to all the target components of a particular
 * top-level reference.
 */
class TopLevelRefComponentToken
    extends InstalledComponentToken
{
    private String mRefName;
    private Token mInstallPath;
    private HostRedirectData mTargetRedirect;


    public static final String TOKEN_NAME = "toplevelRef";  


    //
    // Constructor.
    //
    TopLevelRefComponentToken( NestedConfigTemplate template, Reader input )
        throws IOException, ConfigGenException
    {
        // Read order is redirect, colon, reference name, install path, matching the text
        // toStringBuffer produces.
        mTargetRedirect = template.readTargetRedirect( input );
        template.readColon( input );
        mRefName = template.readIdentifier( input );
        mInstallPath = template.readInstallPath( input );
    }


    //
    // Attribute Retrieval.
    //
    public String getRefName() { return mRefName; }

    public Token getInstallPath() { return mInstallPath; }

    public HostRedirectData getTargetRedirect() { return mTargetRedirect; }



    //
    // Target Retrieval.
    //

    public InstalledTarget getTarget( ConfigGenerator generator,
                                        TargetedConfigContext cfgCtx, 
                                        Caller caller,
                                        InstallDBContext idbCtx )
        throws IOException, ConfigGenException, PersistenceManagerException,
                RPCException
    {
        verifyComponentCaller( caller, false );

        // The install path is a token, so it is expanded with the current generator first; with no
        // path the targeter gets null.
        String installPath = getInstallPath() == null ? null :
            getInstallPath().toString( generator );

        TopLevelRefTargeter targeter = new TopLevelRefTargeter
            ( getRefName(), null, false, installPath, null );

        // The targeter searches from the context returned here, which reflects any redirect rather
        // than the incoming context.
        cfgCtx = redirectCurrentHost( getTargetRedirect(), generator, cfgCtx );

        return targeter.getInstalledTarget( cfgCtx, caller, idbCtx );
    }


    //
    // Validation
    //
    public void validate(VariableSettingsSource vars, boolean isPrimary,
                         ValidationContext ctx, Caller container)
            throws ConfigGenException
    {
        // Only a primary token is checked against what the validation context permits; the
        // redirect and path are validated in either case.
        if(isPrimary) {
            ctx.checkPermitted(this);
        }
        if (getTargetRedirect() != null) {
            getTargetRedirect().validate(vars, ctx, container);
        }
        if (getInstallPath() != null) {
            getInstallPath().validate(vars, ctx, container);
        }
    }

    //
    // Token Methods
    //
    void toStringBuffer( StringBuffer buf )
    {
        buf.append("toplevelRef");
        redirectToStrBuf(getTargetRedirect(), buf);
        buf.append(":");
        buf.append(getRefName());
        installPathToStrBuf(getInstallPath(), buf);
    }


    //
    // Accept(Visitor/Transformer) methods
    //
    protected InstalledComponentToken accept(TokenTransformer t)
        throws Exception
    {
        // The base accept yields the clone, whose redirect and path are then replaced by
        // transformed copies; null parts stay null because transform returns null for them.
        TopLevelRefComponentToken result = (TopLevelRefComponentToken)super.accept(t);

        // redirect may have internal tokens that need to be transformed
        result.mTargetRedirect = t.transform(result.getTargetRedirect());

        // installPath might be a token
        result.mInstallPath = t.transform(result.getInstallPath());

        return result;
    }


    /**
     * Null redirect or path is allowed here, since both visit methods skip null.
     */
    protected void accept(TokenVisitor v)
        throws Exception
    {
        super.accept(v);
        v.visit(getTargetRedirect());
        v.visit(getInstallPath());
    }


    InstalledComponentToken cloneForTransform()
    {
        // With neither part present nothing inside can change during a transform, so the same
        // instance is returned instead of a clone.
        if ((getTargetRedirect() == null) && 
            (getInstallPath() == null)  ) 
        {
            // no internal tokens to transform, so share this instance
            return this;
        }
        return super.cloneForTransform();
    }
}
