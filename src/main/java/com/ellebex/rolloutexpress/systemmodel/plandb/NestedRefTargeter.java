/*
 * Targets a component reached through a named nested ref of the caller's component, for both
 * repository and installed-component targeting. The ref is resolved from the caller's declaration
 * with the nested install mode. getRepoTarget loads the referenced component and refuses if the
 * install DB already holds a nested component of that name under the caller's installed component.
 * getInstalledTarget looks up that installed component instead. The ref name is the only state,
 * and it drives XML output, toString and equality.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRefDecl;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstallMode;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Targets a child of the current caller's component.
 */
public class NestedRefTargeter
	extends ComponentTargeterBase
	implements RepoComponentTargeter, InstalledComponentTargeter
{

	//
	// Constants:
	//
		
	public static final String ELEMENT_NAME = "nestedRef";
	
	//
	// Class Data:
	//

	private static final String		NAME_ATTR = "name";

	//
	// Instance Data:
	//

	private String		mNestedRefName;

	//
	// Constructors:
	//

	public NestedRefTargeter(String nestedRefName) {
		setNestedRefName(nestedRefName);
	}

	/**
	 * Takes the ref name from the element's name attribute. This constructor is package-private,
	 * so only this package builds targeters from XML.
	 */
	NestedRefTargeter(Element element) {
		setNestedRefName(XMLUtil.getAttribute(element, NAME_ATTR));
	}

	private NestedRefTargeter() {
	}

	//
	// Public Methods:
	//
		
    public String toString() {
        return lookupDesc("pdb.targeter.NESTED_REF",
                          getNestedRefName());
    }

	public String getNestedRefName() {
		return mNestedRefName;
	}

	private void setNestedRefName(String name) {
		mNestedRefName = name;
	}

	/**
	 * Looks up the installed component by the caller's installed component ID and the ref name;
	 * ctx is not used. The caller must have an installed component, because its ID is read
	 * directly.
	 */
	private InstalledComponent resolveInstComp(
		TargetedConfigContext		ctx,
		Caller						caller,
		InstallDBContext			installDBContext)
		throws PersistenceManagerException, RPCException
	{
		return installDBContext.getNestedComponent(
				caller.getInstalledComponent().getID(),
				getNestedRefName());
	}

	private ComponentRefDecl resolveRef(Caller caller) throws PlanDBException {
		return resolveRef(caller, getNestedRefName(), InstallMode.NESTED);
	}

	/** @see RepoComponentTargeter#getRepoTarget */
	public RepoTarget getRepoTarget(
		TargetedConfigContext		ctx,
		Caller						caller,
		InstallDBContext			installDBContext)
		throws PersistenceManagerException, RPCException
	{
		Host h = ctx.getTargetHost();

		// The ref is resolved before the install DB is queried, so any failure from resolving it
		// is raised first.
		ComponentRefDecl ref = resolveRef(caller);

		Component  target =
			ref.getComponent().getID().getByIDQuery().select();

		//
		// A nested component with the same name as this ref may
		// already be installed under the caller; installing it
		// again through this ref is rejected.
		
		if (resolveInstComp(ctx, caller, installDBContext) != null) {
			Component callerComp = caller.getActualComponent();
			throw PlanDBException.compRefAlreadyInstalled(
					callerComp, getNestedRefName());
		}

		// Reaching here means the lookup returned null, so nothing is installed yet under this ref
		// name.
		return new RepoTarget(
			target,
			getDeclaredTypeOfRef(ref, caller),
			h,
			caller,
			ref,
			this);
	}

	/** @see InstalledComponentTargeter#getInstalledTarget */
	public InstalledTarget getInstalledTarget(
		TargetedConfigContext		ctx,
		Caller						caller,
		InstallDBContext			installDBContext)
		throws PersistenceManagerException, RPCException
	{
		ComponentRefDecl ref = resolveRef(caller);

		// Unlike in getRepoTarget, this result is passed on without a null check.
		InstalledComponent  instComp =
			resolveInstComp(ctx, caller, installDBContext);

		return new InstalledTarget(
			instComp,
			getDeclaredTypeOfRef(ref, caller),
			getHost(instComp, ctx),
			caller,
			this);
	}

	/** @see PlanDBNode#validate */
	public void validate(Caller container) throws PlanDBException {
		// Validation only resolves the ref, so it fails exactly when resolution fails.
		resolveRef(container);
	}

	protected String getElementName() {
		return ELEMENT_NAME;
	}

	protected void populateXML(XML outXML) {
		XMLUtil.addAttributeIfNotNull(outXML, NAME_ATTR, getNestedRefName());
	}

	/**
	 * Equal when the other object is a NestedRefTargeter whose ref name matches by
	 * ObjectUtil.equals. No other state takes part.
	 */
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		} else if (other == null) {
			return false;
		} else if (! (other instanceof NestedRefTargeter)) {
			return false;
		}
		NestedRefTargeter targeter = (NestedRefTargeter)other;
		return ObjectUtil.equals(
			this.getNestedRefName(), targeter.getNestedRefName());
	}

}
