/*
 * Names a component by path, name, optional version and optional install path, with an optional
 * host redirect, and resolves it to an installed target. The constructor reads these parts in the
 * same order toStringBuffer writes them: "component", the redirect, ':', path and name, '#' and
 * version, then the install path. getTarget renders the install path, builds an
 * InstalledComponentRef, applies the redirect to the context and asks DefaultInstalledTargeter for
 * the target. Transformers and visitors see the component as a ComponentRef followed by the
 * redirect and install path.
 */
package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.DefaultInstalledTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;

import java.io.IOException;
import java.io.Reader;

class DefaultComponentToken extends InstalledComponentToken {

    private String mCompPath;
    private String mCompName;
    private String mVersion;
    private Token  mInstallPath;
    private HostRedirectData mTargetRedirect;

    DefaultComponentToken(NestedConfigTemplate template, Reader input)
            throws IOException, ConfigGenException {
        // Each read consumes from the same reader, so the order of these calls must match the text
        // order.
        mTargetRedirect = template.readTargetRedirect(input);
        template.readColon(input);
        StringBuffer fullName = new StringBuffer();
        int nameStart = template.readFullName(input, fullName);
        // nameStart is where the name begins in fullName. For "lib/web/server" with nameStart 8,
        // the path is "lib/web/" and the name is "server". A bare name with nameStart 0 gives an
        // empty path.
        mCompPath = fullName.substring(0, nameStart);
        mCompName = fullName.substring(nameStart);
        mVersion = template.readVersion(input);
        mInstallPath = template.readInstallPath(input);
    }

    public String getCompPath() {
        return mCompPath;
    }

    public String getCompName() {
        return mCompName;
    }

    public String getVersion() {
        return mVersion;
    }

    public Token getInstallPath() {
        return mInstallPath;
    }

    public HostRedirectData getTargetRedirect() {
        return mTargetRedirect;
    }

    public InstalledTarget getTarget(ConfigGenerator generator,
                                     TargetedConfigContext cfgCtx,
                                     Caller caller,
                                     InstallDBContext idbCtx)

            throws IOException, ConfigGenException,
            PersistenceManagerException, RPCException {

        // The install path is itself a token and is rendered through the generator. When there is
        // none, the ref receives null.
        String installPath = 
            ((getInstallPath() == null) ? null :
             getInstallPath().toString(generator));

        InstalledComponentRef compRef =
            new InstalledComponentRef(getCompPath(), getCompName(),
                                      getVersion(), null, false,
                                      installPath, false);
        InstalledComponentTargeter targeter =
            new DefaultInstalledTargeter(compRef, null);

        // The redirect is applied to the context before targeting, so the targeter works with the
        // redirected context.
        cfgCtx = redirectCurrentHost(getTargetRedirect(), generator, cfgCtx);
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
        // The redirect and the install path are optional and are validated only when present.
        if(getTargetRedirect() != null) {
            getTargetRedirect().validate(vars, ctx, container);
        }
        if(getInstallPath() != null) {
            getInstallPath().validate(vars, ctx, container);
        }
    }

    public static final String TOKEN_NAME = "component";    

    void toStringBuffer(StringBuffer buf) {
	buf.append(TOKEN_NAME);
	redirectToStrBuf(getTargetRedirect(), buf);
        buf.append(":");
	// Path and name are joined with no separator, which relies on the path ending in '/'.
	if(getCompPath() != null) { buf.append(getCompPath()); }
        buf.append(getCompName());
        if(getVersion() != null) {
            buf.append("#"); // version marker
            buf.append(getVersion());
        }
        installPathToStrBuf(getInstallPath(), buf);
    }

    protected InstalledComponentToken accept(TokenTransformer t)
            throws Exception {
        // The copy returned by super.accept is updated in place: its component ref, redirect and
        // install path are each replaced by the transformer's result.
        DefaultComponentToken result = (DefaultComponentToken) super.accept(t);

	ComponentRef cr = new ComponentRef(result.getCompPath(),
					   result.getCompName(),
					   result.getVersion());
	ComponentRef transformed = t.transform(cr);
	result.mCompName = transformed.getComponentName();
	result.mCompPath = transformed.getPathString();
	// Restores the trailing '/' that toStringBuffer needs. A transformed path "lib/web" becomes
	// "lib/web/", so the rendering is "lib/web/server".
	if(result.getCompPath() != null &&
	   !result.getCompPath().endsWith("/")) {
	    result.mCompPath = result.mCompPath + "/";
	}

        result.mTargetRedirect = t.transform(result.getTargetRedirect());

        result.mInstallPath = t.transform(result.getInstallPath());
        return result;
    }

    protected void accept(TokenVisitor v) throws Exception {
        super.accept(v);

	ComponentRef cr =
	    new ComponentRef(getCompPath(), getCompName(), getVersion());
        v.visit(cr);

        v.visit(getTargetRedirect());

        v.visit(getInstallPath());
    }
}
