/*
 * Shared default behaviour for plan-database targeters, which pick the component (in the
 * repository or the install database) that a plan step acts on. Subclasses override the single or
 * bulk getters they support; the defaults here return null, report a single target and report not
 * internal. Helper methods resolve a host from a context name, extend an installed-component
 * reference by the caller's declared path before looking it up for that host, and resolve named
 * component references with an install-mode check. XML output is an element named by
 * getElementName that subclasses fill through populateXML, and transformation works on shallow
 * clones.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CallSpec;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRefDecl;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstallMode;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;

import org.apache.ecs.xml.XML;

abstract class ComponentTargeterBase implements Cloneable
{

    protected ComponentTargeterBase()
    {
    }

    /*
        Marks this targeter that it might return more then one target (ex: multiple root comps, all depenedencies, etc)
     */
    public boolean isBulkTargeter()
    {
        // Defaults to a single target; a subclass that can return several targets overrides this
        // to true.
        return false;
    }


    public abstract String toString();

    public boolean isInternalTarget()
    {
        return false;
    }

    public RepoTarget getRepoTarget(TargetedConfigContext ctx, Caller callerComp, InstallDBContext installDBContext)
            throws PersistenceManagerException, RPCException, ConfigGenException
    {
        return null;
    }

    public RepoTarget[] getAllRepoTargets(TargetedConfigContext ctx, Caller callerComp, InstallDBContext installDBContext)
            throws PersistenceManagerException, RPCException, ConfigGenException
    {
        return null;
    }

    InstalledTarget getInstalledTarget(InstalledComponentRef icr, String ctxName, TargetedConfigContext ctx,
            Caller callerComp, InstallDBContext installDBContext)
            throws PersistenceManagerException, RPCException, ConfigGenException
    {
        // Delegates with a null declared component, so the resulting InstalledTarget carries no
        // declared component.
        return getInstalledTarget(icr, null, ctxName, ctx, callerComp, installDBContext);
    }

    InstalledTarget getInstalledTarget(InstalledComponentRef icr,
                   Component declaredComp,
                   String ctxName,
                   TargetedConfigContext ctx,
                   Caller callerComp,
		                       InstallDBContext installDBContext)
	throws PersistenceManagerException, RPCException, ConfigGenException
    {
        // The host is resolved first because its ID is part of the install-database lookup key and
        // the host is also stored in the target.
        Host h = ctx.resolveHost(ctxName);

	//  Extend the path
	icr = (InstalledComponentRef)icr.resolvePath(callerComp.getDeclaredPath());

        // Access the InstalledComponent from the install db.
        InstalledComponent instComp = installDBContext.getInstalledComponent(h.getID(), icr);

	// The installed component is whatever the install database returned for this host and extended
	// reference, and it is passed on unchecked.
	return new InstalledTarget(instComp, declaredComp, h, callerComp, this);
    }


    Host getHost(InstalledComponent instComp, TargetedConfigContext ctx)
	throws PersistenceManagerException, RPCException
    {
        // A missing installed component yields a null host rather than a failure, so callers can
        // still build a target with nothing in it.
        if (instComp == null) return null;

	// The host ID comes from the installed component's target summary view, and the context then
	// maps that ID to a Host.
	HostID hostID = instComp.getTargetID().getByIDQuery().selectSummaryView().getCurrentHostID();
	return ctx.getHost(hostID);
    }


    ComponentRefDecl resolveRef(Caller comp, String refName, InstallMode installMode)
        throws PlanDBException
    {
	//  Use a caller spec for the current component.
	CallSpec cs = comp.getDeclaredComponent().getThisCallSpec();

        // The name is looked up on the actual component, but scoped by the call spec of the
        // declared component.
        Component realComp = comp.getActualComponent();
	ComponentRefDecl ref = realComp.resolveCompRef(refName, cs);

	// An unknown reference name fails here, so callers never receive a null reference.
	if (ref == null)
	{
	    throw PlanDBException.noSuchCompRef(realComp, refName);
	}
	//  Check that the installMode calculated by the resolve really
        //  matches
	if (!installMode.equals(ref.getInstallMode()))
	{
	    // The reference is returned only when both its name and its own install mode match what
	    // the caller expected.
	    throw PlanDBException.invalidCompRefInstallMode(realComp, refName, installMode);
	}

	return ref;
    }

    /*
	This method will return the declared type of the passed in component
        reference, scoped by the caller
     */
    Component getDeclaredTypeOfRef(ComponentRefDecl compRef, Caller caller)
    {
	/*
	    Find the first component that has a local CompRefList
	 */
        Component declarer = caller.getDeclaredComponent();
        // The reference is looked up again by name on the caller's declared component with no call
        // spec, and the argument is replaced by the result.
        compRef = declarer.resolveCompRef(compRef.getName(), null);
        if (compRef == null)
        {
            // If the declared component cannot resolve the name, the type of its comp-ref list is
            // used instead.
            return declarer.getCompRefListType().getComponent();
        }
        else
        {
            ComponentID refDeclarerID = compRef.getDeclaringComponent().getID();
            // Walks up the extends chain until it reaches the component that declared the
            // reference, and the first local comp-ref list type found wins. Example: declared C
            // extends B extends A, and the reference is declared in A. If B has a local list type,
            // B's list component is returned; if neither C nor B has one, the reference's own type
            // is returned. A itself is never checked.
            while (!declarer.getID().equals(refDeclarerID))
            {
                ComponentType localListType = declarer.getLocalCompRefListType();
                if (localListType != null)
                {
                    return localListType.getComponent();
                }
                declarer = declarer.getExtendsType().getComponent();
            }
            return compRef.getType().getComponent();
        }
    }

    /*
        Default implementations for the single and bulk getters return null.
     */
    public InstalledTarget getInstalledTarget(TargetedConfigContext ctx,
                          Caller callerComp,
                                          InstallDBContext installDBContext)
	throws PersistenceManagerException, RPCException, ConfigGenException
    {
        return null;
    }

    public InstalledTarget[] getAllInstalledTargets(TargetedConfigContext ctx,
                                             Caller callerComp,
                                                 InstallDBContext installDBContext)
	throws PersistenceManagerException, RPCException, ConfigGenException
    {
        return null;
    }

    public XML writeToXML()
    {
        // With the default populateXML, the result is an empty element carrying only the
        // subclass's element name.
        XML result = new XML(getElementName());
        result.setPrettyPrint(true);
        populateXML(result);
        return result;
    }

    protected void populateXML(org.apache.ecs.xml.XML outXML) {}

    protected abstract String getElementName();

    public String writeToString()
    {
        return writeToXML().toString();
    }

    public Object generate(ConfigGenerator generator) throws ConfigGenException
    {
        // Returns this same instance rather than a copy, so a targeter with nothing to generate is
        // shared between the input and the generated output.
        return this;
    }


    protected Object clone()
    {
        try
        {
            // The copy is shallow, so any fields a subclass holds are shared with the original.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();    // Can never happen since this class implements Cloneable
        }
    }

    public abstract boolean equals(Object obj);

    public void validate(Caller container) throws PlanDBException {}

    protected String lookupDesc(String msgKey)
    {
        return lookupDesc(msgKey, new Object[0]);
    }

    protected String lookupDesc(String msgKey, String param)
    {
        return lookupDesc(msgKey, new Object[]{param});
    }

    private String lookupDesc(String msgKey, Object[] params)
    {
        // The message key and its arguments are wrapped in a ROXMessage, and its string form is
        // the description.
        return new ROXMessage(msgKey, params).toString();
    }

    CallSpec getCallSpec(Caller comp, Component declaredComp)
    {
        // default is to use a caller spec.
        return new CallSpec(comp, declaredComp.getID());
    }

    // This function is an interface to the PlanDBVisitor.
    void accept(PlanDBVisitor V) throws Exception
    {
    }

    // This function is an interface to the PlanDBTransformer.
    ComponentTargeterBase accept(PlanDBTransformer T) throws Exception
    {
        // Hands this targeter to the transformer's clone method rather than transforming its
        // contents.
        return T.clone(this);
    }

    ComponentTargeterBase cloneForTransform()
    {
        // Gives transformers the same shallow clone exposed under package access.
        return (ComponentTargeterBase) clone();
    }

    void validateNamespace(PlanDBPluginNSValidator V) throws Exception
    {
        // accept self
        accept(V);
    }



}
