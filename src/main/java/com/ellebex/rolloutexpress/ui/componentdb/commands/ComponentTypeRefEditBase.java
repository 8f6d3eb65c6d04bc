package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;
import com.ellebex.rolloutexpress.ui.web.Util;

/**
 * Common base class for commands that edit a component type reference.
 */
public abstract class ComponentTypeRefEditBase extends SessionBase {
	
	/**
	 * Set the name of the component type reference.
	 */
	public void setName(String name) {
		mName = name;
	}
	
	/** get the name*/
	public String getName() {
		return mName;
	}
	
	public void setDescription(String desc) {
		mDescription = desc;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public void setOrder(String order) {
		mOrder = order;
	}
	
	public String getOrder() {
		return mOrder;
	}
	
	public void setGroup(String group) {
		mGroup = group;
	}
	
	public String getGroup() {
		return mGroup;
	}
	
	public void setIndentLevel(Integer indentLevel) {
		mIndentLevel = indentLevel;
	}
	
	public Integer getIndentLevel() {
		return mIndentLevel;
	}
	
	public void setComponentRefName(String component) {
		mComponent = component;
	}
	
	public String getComponentRefName() {
		return mComponent;
	}
	
	public void setComponentRefVersion(String version) {
		mVersion = version;
	}
	
	public String getComponentRefVersion() {
		return mVersion;
	}
	
	public void setResult(ComponentTypeRef result) {
		mResult = result;
	}
	
	public ComponentTypeRef getResult() {
		return mResult;
	}
	
	/**
	 * If the argument is set in this command then set it on the ctr.
	 *	If not set then leave it the same.
	 */
	private void setComponentTypeRef(ComponentTypeRef ctr)
		throws Exception
	{
		// Each field is written only when its argument is non-null, so null means "leave
		// unchanged". No field can be cleared to null through this command.
		if (getName() != null) {
			ctr.setSimpleName(getName());
		}
		
		if (getDescription() != null) {
			ctr.setDescription(getDescription());
		}
		
		if (getOrder() != null) {
			ctr.setOrder(getOrder());
		}
		
		if (getGroup() != null) {
			ctr.setGroup(getGroup());
		}
		
		if (getIndentLevel() != null) {
			ctr.setIndentLevel(getIndentLevel());
		}
		
		// since version necessitates component, we have to check
		// them both to ensure that they're ok.  version has to be
		// set on a non-null component.
		if ((getComponentRefName() != null) ||
			(getComponentRefVersion() != null))
		{
			// These start from the current component ref. A version-only change keeps the old
			// folder and name, and a name-only change keeps the old version.
			String compName = null;
			FolderID compPath = null;
			String version = null;
			
			// With no current ref all three stay null, so a version-only change has no name and is
			// rejected below.
			ComponentRef ref = ctr.getComponentRef();
			if (ref != null) {
				compPath = ref.getPath();
				compName = ref.getComponentName();
				version = ref.getComponentVersion();
			}
			
			/*
				Verify that we have a good component.  If the user
				passes in a name then that's definitely what we use
				(since it is fully-qualified).  However, if the old ctr
				had no component then the user must have changed the
				component or else the command is illegal.
			*/
			if (getComponentRefName() != null) {
				// force the name to be set
				compName =
					Util.fullNameToShortName(getComponentRefName());
					
				// look up the folder the component lives in
				compPath =
					SingleFolderQuery.byPath(Util.fullNameToPath(getComponentRefName()))
					.selectSummaryView().getID();
			} else if (compName == null) {
				PackageInfo.throwComponentNameRequired();
			}
			
			/*
				Ok, now at this point we have (from higher priority to
				lower priority).
				- user input version
				- old component ref version
				- latest
				If we couldn't get a version from the user then
				try to get one from the old ctr.  If this fails then
				set the version to latest.
			*/
			if (getComponentRefVersion() != null) {
				version = getComponentRefVersion();
			} else if (version == null) {
				version = (new VersionNumber()).getAsString();
			}
			
			// now update the ref
			ctr.setComponentRef(
				new ComponentRef(compPath, compName, version)
			);
		}
	}
	
	//
	// template pattern methods
	//
	
	/**
	 * Get the component type reference to operate on.  Supplied by
	 * the concrete command.
	 */
	public abstract ComponentTypeRef getTarget();
	
	/**
	 * Order matters: apply the arguments, save, then publish. The result is set only after save
	 * returns, so a failed save leaves the result unchanged.
	 */
	public void execute() throws Exception {
		ComponentTypeRef ctr = getTarget();
		// If this throws, the target may already be partly changed in memory but is not saved.
		setComponentTypeRef(ctr);
		ctr.save();
		setResult(ctr);
	}
	
	
	private String mName;
	private String mDescription;
	private String mOrder;
	private String mGroup;
	private Integer mIndentLevel;
	private String mComponent;
	private String mVersion;
	private ComponentTypeRef mResult;
}
