package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CallSpec;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;

import org.w3c.dom.Element;

/**
 * This targeter always refers to the installed component which is executing.
 * Logically it is both a RepoComponentTargeter and an
 * InstalledComponentTargeter, as they both refer to the currently executing
 * component.
 */

public class ThisTargeter
    extends ComponentTargeterBase
    implements InstalledComponentTargeter, RepoComponentTargeter
{
    /** The XML element name for this tag. */
    public static final String ELEMENT_NAME = "thisComponent";


    /**
     * Constructs a new This targeter.
     */
    public ThisTargeter() {
    }

    /**
     * The element is not read; this targeter has no attributes.
     */
    ThisTargeter(Element element) {
    }



    /**
     * Provides a human-readable descriptive name for this targeter
     *
     * @return a description of this targeter
     */
    public String toString() {
        return lookupDesc("pdb.targeter.THIS");
    }


    /**
     * Always reports an internal target, since it refers to the executing component.
     */
    public boolean isInternalTarget() {
        return true;
    }


    public RepoTarget getRepoTarget(TargetedConfigContext ctx,
                                    Caller caller,
                                    InstallDBContext installDBContext)
        throws PersistenceManagerException, RPCException
    {
        // The installed target is returned as the repo target, so InstalledTarget must stay
        // assignable to RepoTarget.
        return getInstalledTarget(ctx, caller, installDBContext);
    }


    public InstalledTarget getInstalledTarget(TargetedConfigContext ctx,
                                              Caller caller,
                                              InstallDBContext installDBContext)
        throws PersistenceManagerException, RPCException
    {
        // Nothing is looked up. Both components come from the caller and the host is the context's
        // target host.
        return new InstalledTarget(caller.getInstalledComponent(),
                                   caller.getDeclaredComponent(),
                                   ctx.getTargetHost(),
                                   caller,
                                   this);
    }


    protected String getElementName() {
        return ELEMENT_NAME;
    }


    public boolean equals(Object other) {
        if (other == this)         return true;
        if (other == null)         return false;
        if (!(other instanceof ThisTargeter)) return false;

        // Every ThisTargeter is equal to every other, because the type has no state.
        return true;
    }


    CallSpec getCallSpec(Caller caller, Component declaredComp) {
        // The call spec is always the declared component's own "this" spec; the caller is not
        // consulted.
        return declaredComp.getThisCallSpec();
    }
}
