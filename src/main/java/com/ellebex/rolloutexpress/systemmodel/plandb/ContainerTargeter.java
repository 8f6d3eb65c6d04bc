/*
 * Targets the installed component that contains the caller's installed component. It follows the
 * current component's parent container ID into the install database. It then resolves, on the
 * container's component, the reference the current component was installed under, and the
 * component declaring that reference becomes the target's declared component. When there is no
 * current component, no container ID or no container, the target holds a null component, a null
 * declarer and a null host. The targeter has no state, so every instance is equal to every other.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRefDecl;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;

import org.w3c.dom.Element;

/**
 * Finds and targets the container of the current component being
 * executed.
 *
 */
public class ContainerTargeter extends ComponentTargeterBase
    implements InstalledComponentTargeter
{
    /** Contains the <code>String</code> value "container" */
    public static final String ELEMENT_NAME = "container";


    public ContainerTargeter()
    {
    }

    /**
     * The element is ignored because this targeter reads no attributes or children.
     */
    ContainerTargeter(Element element)
    {
    }

    public String toString()
    {
	return lookupDesc("pdb.targeter.CONTAINER");
    }

    public InstalledTarget getInstalledTarget(TargetedConfigContext ctx, Caller caller, InstallDBContext idbCtx)
	throws PersistenceManagerException, RPCException
    {
        // The caller may have no installed component, which leads to an empty target.
        InstalledComponent current = caller.getInstalledComponent();

	InstalledComponent container = null;
        Component refDeclarer = null;
	if (current != null)
	{
	    InstalledComponentID containerID = current.getParentContainerID();
	    if (containerID != null)
	    {
		container = idbCtx.getInstalledComponent(containerID);

                if (container != null)
                {
                    // The container's Component is loaded by its component ID so that the
                    // reference name can be resolved on it.
                    Component containerComp = container.getComponentID().getByIDQuery().select();
                    String refName = current.getParentContainerRefName();
                    // The reference is resolved with no call spec, using the name recorded on the
                    // contained component.
                    ComponentRefDecl ref = containerComp.resolveCompRef(refName, null);
                    refDeclarer = ref.getDeclaringComponent();
                }
	    }
	}

	// getHost returns null when the container is null, so an empty target also has no host.
	return new InstalledTarget(container, refDeclarer, getHost(container, ctx), caller, this);
    }

    protected String getElementName()
    {
	return ELEMENT_NAME;
    }

    public boolean equals(Object obj)
    {
	if (obj == this) return true;
	if (obj == null) return false;
	// Equality is by type alone because instances carry no fields.
	return (obj instanceof ContainerTargeter);
    }
}
