package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParam;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.util.ObjectUtil;
import com.ellebex.util.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class to use for validating the compatibility of an updated version
 * of a component with an older version.
 */
class CompatibilityValidator {

    /**
     * Flag passed to constructor to indicate that this CompatibilityValidator
     * will be used to validate the CALL scope only.
     */
    static final int COMPATIBILITY_TYPE_CALL    = 0;

    /**
     * Flag passed to constructor to indicate that this CompatibilityValidator
     * will be used to validate the INSTALL scope.
     */
    static final int COMPATIBILITY_TYPE_INSTALL = 1;


    
    // HashMap mapping from typeName to List of derived Components,
    // cached per CompatibilityValidator instance.
    private HashMap mDerivedComponentMap = new HashMap();


    /** 
     * If checkInstall is <code>true</code> we will enforce both CALL and
     * INSTALL compatibility.  If <code>false</code> we'll only check for
     * CALL compatibility.
     */
    private final boolean mCheckInstall;
    /**
     * True means INSTALL scope, where the checks are stricter. False means CALL scope only.
     */
    private boolean checkInstall() {
	return mCheckInstall;
    }

    /**
     * Create a new CompatibilityValidator of the specified type.
     *
     * @param type The type of CompatibilityValidator, must be one of:
     *   CompatibilityValidator.COMPATIBILITY_TYPE_CALL or
     *   CompatibilityValidator.COMPATIBILITY_TYPE_INSTALL
     *
     * @see #COMPATIBILITY_TYPE_CALL
     * @see #COMPATIBILITY_TYPE_INSTALL
     */
    CompatibilityValidator(int type) {
	// Only the two COMPATIBILITY_TYPE constants are accepted. Any other value throws, so
	// mCheckInstall is always set.
	if (type == COMPATIBILITY_TYPE_INSTALL)
	    mCheckInstall = true;
	else if (type == COMPATIBILITY_TYPE_CALL)
	    mCheckInstall = false;
	else
	    throw new IllegalArgumentException(
		"Type must be either CALL or INSTALL");
    }
    
    /**
     * Validate the changes to extends type, if any, between
     * the old and new member instances for a component.
     *
     * This method is used only for <em>declared</em> extends types (on the
     * declaration of the derived component and on component references).  It
     * is not used when validating an inherited extends type (through
     * {@link #validateExtendsChanges(Component, Component)}).
     * 
     * @param extendingElement the declaring component or component reference
     *   with the extends type.
     * 
     * @param oldExtendsType the old extends type
     * 
     * @param newExtendsType the new extends type
     *
     * @see #validateExtendsChanges(Component, Component)
     */
    private void validateExtendsTypeChanges(
	ElementDescriptor extendingElement,
	ComponentType oldExtendsType,
	ComponentType newExtendsType)
	throws
	    ComponentDBException,
	    RPCException,
	    PersistenceManagerException {

	// If same extends type then no changes to be checked.
	if (oldExtendsType == newExtendsType)
	    return;

	// Both sides being null was already accepted by the identity test above. From here on, only
	// one side can be null.
	if (oldExtendsType == null)
	    throw ComponentDBException.oldExtendsTypeMissing(
		extendingElement, newExtendsType);

	if (newExtendsType == null)
	    throw ComponentDBException.newExtendsTypeMissing(
		extendingElement, oldExtendsType);

	// @todo whether we should compare based on type names or IDs?  If
	// Ids then a "change" to a type with a different ID, but the same
	// name should be OK?
	if (ObjectUtil.equals(oldExtendsType.getTypeName(),
			      newExtendsType.getTypeName()))
	    return;

	// At this point we know the extends type has definitely been
	// changed.  For install compatibility this is never allowed
	if (checkInstall()) {
	    // INSTALL scope rejects any change of type name, even to a subtype.
	    throw ComponentDBException.extendsTypeChanged(
		extendingElement, oldExtendsType, newExtendsType);
	}

	// For call compatibility, a "direct type change" is only allowed
	// if the new extends type is an instance of the old extends type.
	// The backing components are then validated as well.
	if (! newExtendsType.isInstanceOf(oldExtendsType))
	    throw ComponentDBException.newExtendsTypeNotInstanceOfOld(
		newExtendsType, extendingElement, oldExtendsType);

	// @todo Should we optimize this a bit more by comparing the component
	// flags and members once we have resolved the type altogether?
	Component oldBackingComponent = oldExtendsType.getComponent();
	// Backing components are compared recursively with no type name. Backing components with the
	// same ID on both sides are skipped by validate(). The outcome flag of that call is discarded.
	Component newBackingComponent = newExtendsType.getComponent();

	//
	//  We need to check those blocks which could be inherited.  To
	//  check all the blocks, we call validate with the 'recursive'
	//  parameter set to true.
	//  
	if (oldBackingComponent != null)
	    validate(oldBackingComponent, newBackingComponent, true, null);
    }

    /**
     * Validate the changes to extends type, if any, between
     * the old and new versions of a component.
     * 
     * @param oldComponent the old instance of the component
     * 
     * @param newComponent the new instance of the component
     */
    void validateExtendsChanges(
	Component oldComponent,
	Component newComponent)
	throws
	    ComponentDBException,
	    RPCException,
	    PersistenceManagerException {

	ComponentType oldComponentExtendsType = oldComponent.getExtendsType();
	ComponentType newComponentExtendsType = newComponent.getExtendsType();
	
	validateExtendsTypeChanges(oldComponent,
				   oldComponentExtendsType,
				   newComponentExtendsType);
    }	

    /**
     * Validate that the change to a modifier is valid.
     * For now, this is valid for all not INSTALL cases, and otherwise
     * unless the new modifier is FINAL or ABSTRACT.
     *
     * @param oldModifier the old modifier.
     * @param newModifier the new modifier.
     */
    private boolean modifierChangeValid(Modifier oldModifier, Modifier newModifier) {

	//  No check needed for REQUEST scope (REQUEST scope simply allows any change),
	//  for no change, or if the new modifier is null.
	
	if (!checkInstall() ||
	    ObjectUtil.equals(oldModifier, newModifier) ||
	    newModifier == null) {
	    // CALL scope accepts any modifier change. In INSTALL scope, no change or a missing new
	    // modifier also passes.
	    return true;
	} else if (newModifier.equals(Modifier.FINAL)) {
	    // In INSTALL scope, moving to FINAL or ABSTRACT is rejected. Moving away from either one
	    // falls through to the final branch and is accepted.
	    return false;
	} else if (newModifier.equals(Modifier.ABSTRACT)) {
	    return false;
	} else {
	    return true;
	}
    }

    /**
     * Validate that a change to an access mode is valid.
     *
     * @param oldAccess the old access mode.
     * @param newAccess the new access mode.
     * @param element the element whose access mode would be changing.
     */
    private boolean accessChangeValid(AccessMode oldAccess, AccessMode newAccess,
	       		              ElementDescriptor element) {


	//  For both scopes, the new access mode may not be more
	//  restrictive than the old one.

	if (newAccess.isMoreRestrictiveThan(oldAccess))
	    return false;
	else
	    return true;
    }

    /**
     * Validate that the attributes of a Component (besides its component
     * reference member lists, variable member list, resource mapping,
     * and member call blocks) have changed in compatible ways.
     *
     * @param oldComponent the old instance of the component
     * @param newComponent the new instance of the component
     *
     */
    private void validateComponentAttributeChanges(
	Component oldComponent,
	Component newComponent)
    throws ComponentDBException {

        // Modifier, access and the simple-component flag are checked in both scopes. The remaining
        // attributes below are checked only in INSTALL scope.
        Modifier oldModifier = oldComponent.getModifier();
        Modifier newModifier = newComponent.getModifier();
        
        if (! modifierChangeValid(oldModifier, newModifier))
            throw ComponentDBException.componentModifierChanged(
                oldComponent, oldModifier, newModifier);

	//  Check for differences in the access modes.
        AccessMode oldAccess = oldComponent.getAccessMode();
        AccessMode newAccess = newComponent.getAccessMode();
	if (!accessChangeValid(oldAccess, newAccess, oldComponent))
	    throw ComponentDBException.componentAccessChanged(
		oldComponent, oldAccess, newAccess);

	// Check that simple component attributes have not changed.
	validateIsSimpleChanges(oldComponent, newComponent);
	
	// Nothing else to check here for REQUEST scope.
	if (!checkInstall())
	    return;

	//  Check that name has not changed.
	String oldName = oldComponent.getName();
	// Name, path, description, label, vendor and author must all be unchanged in INSTALL scope.
	// The first difference found throws.
	String newName = newComponent.getName();
	if (!ObjectUtil.equals(oldName, newName))
	    throw ComponentDBException.componentNameChanged(
		oldComponent, newComponent);

	//  Path
	FolderID oldPath = oldComponent.getPath();
	FolderID newPath = newComponent.getPath();
	if (!ObjectUtil.equals(oldPath, newPath))
	    throw ComponentDBException.pathChanged(
		oldComponent, oldPath, newPath);

	//  Description
	String oldDescription = oldComponent.getDescription();
	String newDescription = newComponent.getDescription();
	if (!ObjectUtil.equals(oldDescription, newDescription))
	    throw ComponentDBException.descriptionChanged(
		oldComponent, oldDescription, newDescription);
	
	//  Label
	String oldLabel = oldComponent.getLabel();
	String newLabel = newComponent.getLabel();
	if (!ObjectUtil.equals(oldLabel, newLabel))
	    throw ComponentDBException.labelChanged(
		oldComponent, oldLabel, newLabel);
	
	//  Software Vendor
	String oldSoftwareVendor = oldComponent.getSoftwareVendor();
	String newSoftwareVendor = newComponent.getSoftwareVendor();
	if (!ObjectUtil.equals(oldSoftwareVendor, newSoftwareVendor))
	    throw ComponentDBException.softwareVendorChanged(
		oldComponent, oldSoftwareVendor, newSoftwareVendor);
	
	//  Author
	String oldAuthor = oldComponent.getAuthor();
	String newAuthor = newComponent.getAuthor();
	if (!ObjectUtil.equals(oldAuthor, newAuthor))
	    throw ComponentDBException.authorChanged(
		oldComponent, oldAuthor, newAuthor);
    }

    /**
     * Validate that the "is simple component" flag has not changed.
     *
     * @param oldComponent the old instance of the component
     * @param newComponent the new instance of the component
     */
    void validateIsSimpleChanges(Component oldComponent, Component newComponent)
	throws ComponentDBException {

	boolean oldIsSimple = oldComponent.isSimpleComponent();
	boolean newIsSimple = newComponent.isSimpleComponent();

	// The direction of the flip selects the exception, so old=true/new=false and
	// old=false/new=true report differently.
	if (oldIsSimple != newIsSimple) {
	    if (oldIsSimple) {
		throw ComponentDBException.
		    componentChangedFromSimpleToNonSimple(oldComponent);
	    } else {
		throw ComponentDBException.
		    componentChangedFromNonSimpleToSimple(oldComponent);
	    }
	}
    }

    /**
     * Validate that the change to a platform is valid.
     * For now, this means that the new platform must be a descendant of the old
     * platform.
     *
     * @param oldComponent the old instance of the component
     * @param newComponent the new instance of the component
     */

    private void validatePlatformChanges(
	Component oldComponent, Component newComponent)
	throws ComponentDBException, RPCException, PersistenceManagerException {

	//  We only need to check for INSTALL scopes.
	if (!checkInstall())
	    return;

	// Both platform names resolve to host set IDs with SystemPluginConstants.ALL_PLATFORMS_NAME as
	// the second argument.
	String oldPlatform = oldComponent.getPlatform();
	String newPlatform = newComponent.getPlatform();
	HostSetID oldHostSetID = ComponentImpl.
	    getHostSetIDByName(oldPlatform, SystemPluginConstants.ALL_PLATFORMS_NAME);
	HostSetID newHostSetID = ComponentImpl.
	    getHostSetIDByName(newPlatform, SystemPluginConstants.ALL_PLATFORMS_NAME);

	// The accepting direction is tested first. Whenever the new host set is a descendant of the
	// old one, the change passes even if the reverse relation also holds.
	if (newHostSetID.isDescendant(oldHostSetID))
	   return;
	else if (oldHostSetID.isDescendant(newHostSetID))
	   throw ComponentDBException.
	       newPlatformMoreSpecificThanOld(newPlatform, oldComponent, oldPlatform);
	else
	   throw ComponentDBException.
	       newPlatformUnrelatedToOld(newPlatform, oldComponent, oldPlatform);
    }

    /**
     * Validate that the Returns attribute has not changed for members (call-scope
     * blocks besides install blocks).
     *
     * @param oldBlock the old NamedBlock
     * @param newBlock the new NamedBlock
     *
     * @return true if the attribute is valid and false otherwise.
     */
    private boolean returnsAttribValid(NamedBlock oldBlock, NamedBlock newBlock)
	throws ComponentDBException {
	    
	// In INSTALL scope, any change to Returns fails. In CALL scope, install blocks may change it
	// freely and all other named blocks may not.
	boolean oldReturns = oldBlock.getReturns();
	boolean newReturns = newBlock.getReturns();

	//  For REQUEST scope, we don't check Install Blocks.
	//  For INSTALL scope, we do not allow any change to Returns.
	if ((checkInstall() || !(oldBlock instanceof InstallBlock)) &&
	    (oldReturns != newReturns)) {
	    return false;
	} else {
	    return true;
	}
    }

    /**
     * Validate that the "Limit To Host Set" attribute has not changed.
     *
     * @param oldComponent the old instance of the component
     * @param newComponent the new instance of the component
     */
    private void validateLimitToHostSetChanges(
	Component oldComponent, Component newComponent)
	throws ComponentDBException {

	//  We only need to check for INSTALL scopes.
	if (!checkInstall())
	    return;

	// Checked only in INSTALL scope, where any difference fails.
	String oldLimitToHostSet = oldComponent.getLimitToHostSet();
	String newLimitToHostSet = newComponent.getLimitToHostSet();
	if (!ObjectUtil.equals(oldLimitToHostSet, newLimitToHostSet))
	    throw ComponentDBException.hostSetChanged(
		oldComponent, oldLimitToHostSet, newLimitToHostSet);
    }

    /**
     * Given a list of ComponentMembers, create a Map of of the members,
     * keyed by their names.
     *
     * @param members the array of ComponentMembers to put in the Map.
     *
     */
    private Map buildComponentMemberMap(ComponentMember[] members) {

	Map map = new HashMap();

	// A null or empty array yields an empty map, so every member on the other side counts as added
	// or removed.
	if ((members == null) || (members.length == 0))
	    return map;
	
	int n = members.length;

	for (int i = 0; i < n; i++) {
	    // Keyed by name. If two members share a name, the later one in the array replaces the
	    // earlier one.
	    map.put(members[i].getName(), members[i]);
	}
	return map;
    }

    /**
     * Given two Maps of ComponentMembers, identify those that were added and removed,
     * and those that remain (called "common members"), and store those in three separate lists.
     *
     * @param oldMemberMap the "old" member map to be compared.
     * @param newMemberMap the "new" member map to be compared.
     * @param addedMembers the list to contain the members added.
     * @param removedMembers the list to contain the members removed.
     * @param namesOfCommonMembers the list to contain the names of the members in common.
     *
     */
    private void getMemberListChanges(Map oldMemberMap,
	                              Map newMemberMap,
				      List addedMembers,
				      List removedMembers,
				      List namesOfCommonMembers) {

	//  Compute added member, and removed member list.
	Iterator iter = newMemberMap.keySet().iterator();	
	// HashMap iteration order is unspecified, so the order of the added, removed and common lists
	// is not fixed.
	while (iter.hasNext()) {
	    String memberName = (String) iter.next();	    
	    ComponentMember member = (ComponentMember) newMemberMap.get(memberName);
	    if (oldMemberMap.get(memberName) == null) {
		  addedMembers.add(member);
	    }	
	}

	// Names common to both maps are collected in this second pass, in the old map's iteration
	// order.
	iter = oldMemberMap.keySet().iterator();	
	while (iter.hasNext()) {
	    String memberName = (String) iter.next();	    
	    ComponentMember member = (ComponentMember) oldMemberMap.get(memberName);
	    if (newMemberMap.get(memberName) == null) {
		  removedMembers.add(member);
	    } else {
		namesOfCommonMembers.add(memberName);
	    }	
	}	
    }

    /**
     * Validate the variable members.
     * Added variables are checked against the derived components (INSTALL scope),
     * removed variables must be private, and retained variables are checked
     * for compatible changes.
     *
     * @param oldComponent the old instance of the component.
     * @param newComponent the new instance of the component.
     *
     * @return true if derived (INSTALL scope) components were updated and false otherwise.
     */
    private boolean validateVariableListChanges(
	Component oldComponent, Component newComponent, String typeName)
	throws ComponentDBException, RPCException, PersistenceManagerException {
	
	// Both lists are fetched once and reused below, both for the maps and for the order check.
	VarDecl[] oldVars = oldComponent.getVarList(null);
	VarDecl[] newVars = newComponent.getVarList(null);

	List addedVariables = new ArrayList();
	List removedVariables = new ArrayList();
	List namesOfCommonVariables = new ArrayList();

	Map oldVarMap = buildComponentMemberMap(oldVars);
	Map newVarMap = buildComponentMemberMap(newVars);

	getMemberListChanges(oldVarMap,
	                     newVarMap,
			     addedVariables,
			     removedVariables,
			     namesOfCommonVariables);

	// Boolean to store if installed (INSTALL scope) components were updated
	boolean updateInstalledCompsFlag = false;
	// Added variables are checked against derived components only in INSTALL scope. In CALL scope,
	// additions are accepted as they stand.
	if (checkInstall() && (addedVariables.size() > 0)) {

	    List compList = getAllDerivedComponents(typeName);

	    // For every derived component, check that none of the added
	    // components (e.g. variables) have the same name as a local member
	    // in a derived component (possible only for non-private vars).
	    
	    // For every derived component (INSTALL scope),
	    // we need to add a sentinel var to ensure that the a non-overridden
	    // method is not overridden by us.
	    
	    for (int i = 0; i < compList.size(); i++) {
		// Set as soon as one derived component exists, whether or not a sentinel is written for
		// it. So validate() returns true exactly when INSTALL scope is checked, at least one
		// variable was added, and the type has one or more derived components.
		updateInstalledCompsFlag = true;
		Component derivedComp = (Component) compList.get(i);
	        // derivedComp is the instance held in mDerivedComponentMap, not a fresh copy. Anything
	        // written to its hierarchy here is part of the same objects that later checks by this
	        // validator iterate over.
	        derivedComp.enableHierarchyWrites();
	        Component ancestorComp =
		    derivedComp.getAncestorByID(oldComponent.getID());

		
		for (int j = 0; j < addedVariables.size(); j ++) {
		    VarDecl addedVariable = (VarDecl) addedVariables.get(j);

		    // If the variable being added is abstract, then we
		    // must make sure that the component that we are deriving
		    // from is also abstract.
		    if (addedVariable.getModifier().equals(Modifier.ABSTRACT)
			&& (!derivedComp.getComponent().getModifier().equals(
			    Modifier.ABSTRACT)))
			throw ComponentDBException.abstractVariableAdded(
				addedVariable, oldComponent, derivedComp);

		    // Private members are okay.
		    if (!AccessMode.PRIVATE.equals(
			    addedVariable.getAccessMode()) &&
			derivedComp.getComponent().getLocalVarList().contains(
			    addedVariable.getName())) {

			// @todo - refine check to look for this.
			VarDecl sentinelVar = new VarDecl(
			    addedVariable.getAccessMode(),
			    addedVariable.getModifier(),
			    "1sentinel",
			    null, null);
			// The sentinel takes the added variable's access and modifier and is placed on this
			// component's copy inside the derived component's hierarchy. If the derived component
			// can then resolve it, a variable with those settings would be visible there and would
			// clash with the derived component's own local variable of the same name, so the
			// addition is rejected.
			ancestorComp.addLocalVar(sentinelVar);
			VarDecl resolvedVar =
			    derivedComp.resolveVar(sentinelVar.getName(), null);
			if (resolvedVar != null) {
			    throw ComponentDBException.variableAdded(
				addedVariable, oldComponent, derivedComp);
			}
		    }
		}
	    }
	}

	// Removed variables are allowed only if they are private.
	Iterator iter = removedVariables.iterator();
	// In both scopes, a removed variable must have been PRIVATE.
	while (iter.hasNext()) {
	    VarDecl removedVariable = (VarDecl) iter.next();
	    if (!AccessMode.PRIVATE.equals(removedVariable.getAccessMode())) {
		throw ComponentDBException.nonPrivateVariableRemoved(
		    removedVariable, oldComponent);
	    }
	}

	// Check retained variables for any changes.
	iter = namesOfCommonVariables.iterator();
	while (iter.hasNext()) {
	    String name = (String) iter.next();
	    VarDecl oldVariable = (VarDecl) oldVarMap.get(name);
	    VarDecl newVariable = (VarDecl) newVarMap.get(name);
	    validateVariableChanges(oldComponent, oldVariable, newVariable, typeName);
	}

	// If any derived components override a non-overridden variable
	// declared by this component, make sure the non-overridden variables
	// remain in the same order in the new version.
	int lastIndex = -1;

	// Order only matters in INSTALL scope, and only once some derived component overrides a
	// variable this component itself declares. Otherwise reordering is accepted.
	if (checkInstall() && varOverriddenByDerived(typeName, oldComponent)) {
	    for (int i = 0; i < oldVars.length; i ++) {
		// Only variables that override nothing and whose declaring component is this exact
		// oldComponent object (reference identity) take part in the order check.
		if ((oldVars[i].getOverriddenMember() == null) &&
		    (oldVars[i].getDeclaringComponent() == oldComponent)) {

		    // Now, get the index of that very same variable
		    // in the newer version.
		    int foundAt = -1;
		    for (int j = 0; j < newVars.length; j ++) {
			if (newVars[j].getName().equals(oldVars[i].getName())) {
			    foundAt = j;
			    break;
			}
		    }

		    // This test should not be necessary (eventually) but is needed
		    //  for now.  The problem is that getVarList, and hence
		    // getting oldVars, returns variables defined higher up in the
		    // hierarchy as well, regardless of the "includeInherited" setting.
		    if (foundAt != -1) {
			// Indices found in the new list must strictly increase in old declaration order. For
			// example, old own variables a, b, c and a new list of a, x, b, c give indices 0, 2,
			// 3, which passes because insertions between them are allowed. A new list of b, a, c
			// gives a=1 and then b=0, and 0 <= 1 throws for b.
			if (foundAt <= lastIndex) {
			    throw ComponentDBException.variableOrderChanged(
				oldVars[i], oldComponent);
			} else {
			    lastIndex = foundAt;
			}
		    }
		}
	    }
	}
	return updateInstalledCompsFlag;
    }
 

    /**
     * A helper function to determine if an old variable declared by a
     * component is overridden by any derived component.
     *
     * @param typeName the type name used to look up the derived components.
     * @param oldComp the old component
     * @return true if a derived component overrides such a variable.
     */
    private boolean varOverriddenByDerived(String typeName, Component oldComp)
	throws
	    RPCException,
	    PersistenceManagerException {

	List compList = getAllDerivedComponents(typeName);
	// Iterate over all old variable members of the component, and
	// ascertain if any of them are declared by itself.  If so take that
	// name and check whether any current derived component has a local
	// variable overriding it.
	VarDecl[] oldVars = oldComp.getVarList(null);
	for (int k = 0; k < oldVars.length; k++) {
	    if ((oldVars[k].getOverriddenMember() == null) &&	
		(oldVars[k].getDeclaringComponent() == oldComp)) {

		for (int i = 0; i < compList.size(); i++) {
		    Component derived = (Component) compList.get(i);

		    ComponentMemberBase derivedLocalVar =
			derived.getComponent().getLocalVarList().getLocal(oldVars[k].getName());
		    
		    // A match needs a local variable of the same name in the derived component whose
		    // overridden member is declared by a component with oldComp's ID. ID equality is used
		    // here, while the outer filter uses reference identity.
		    if ((derivedLocalVar != null) &&
			(derivedLocalVar.getOverriddenMember(derived) != null) &&
			derivedLocalVar.getOverriddenMember(derived).getDeclaringComponent().getID().equals(oldComp.getID())) {
			return true;
		    }
		}
	    }
	}
	return false;
    }

    /**
     * Validate that a change to a variable is valid.
     * No Modifier or AccessMode change may make the variable more restrictive,
     * and in INSTALL scope the change is also checked against derived components.
     *
     * @param component the Component that the variable belongs to.
     * @param oldVar the old instance of the variable.
     * @param newVar the new instance of the variable.
     */
    private void validateVariableChanges(
	Component     component,
	VarDecl       oldVar,
	VarDecl       newVar,
        String        typeName)
	throws
	    ComponentDBException,
	    RPCException,
	    PersistenceManagerException {

	Modifier oldModifier = oldVar.getModifier();
	Modifier newModifier = newVar.getModifier();

        // if the new modifier is final, then this variable's default value
	// can not change
	if (checkInstall()  && newModifier.equals(Modifier.FINAL)) {
	    // Applies whenever the new modifier is FINAL, including when the variable was already
	    // final. The default value must then match exactly.
	    String oldDefault = oldVar.getDefaultValue();
	    String newDefault = newVar.getDefaultValue();
	    if (!ObjectUtil.equals(oldDefault, newDefault)) {
		throw ComponentDBException.finalDefaultValueChanged(
		    oldVar, component, oldDefault, newDefault);
	    }
	}

        // for both REQUEST and INSTALL scopes, we have to check to make
	// sure that the modifier can change
	if (!modifierChangeValid(oldModifier, newModifier))
	    throw ComponentDBException.varModifierChanged(oldVar, component, 
		                                          oldModifier, newModifier);

	//  Now, check if access changes.
	//  No access mode can be more restrictive than before.
	AccessMode oldAccess = oldVar.getAccessMode();
	AccessMode newAccess = newVar.getAccessMode();
	if (!accessChangeValid(oldAccess, newAccess, oldVar))
	    throw ComponentDBException.varAccessChanged(
		oldVar, component, oldAccess, newAccess);

	//  For INSTALL scope, check the change against the derived components.
	if (checkInstall()) {

	    List compList = getAllDerivedComponents(typeName);

	    // For every derived component, check that if we are changing
	    // access, it does not propagate down to other derived components.
	    // To do this, we must
	    //  a) make sure that a variable not visible with the old access
	    //     does not become visible with the new access, and
	    //  b) make sure that the derived variable's access is not more
	    //     restrictive than the new access
	    for (int i = 0; i < compList.size(); i++) {
		Component derivedComp = (Component) compList.get(i);
	        derivedComp.enableHierarchyWrites();
	        Component ancestorComp =
		       derivedComp.getAncestorByID(component.getID());

		if (derivedComp.getComponent().getLocalVarList().contains(newVar.getName())) { 

		    // Two sentinels probe visibility from the derived component. "2sentinel" carries the
		    // old access and modifier, and "1sentinel" carries the new ones. Each is resolved from
		    // the derived component to see whether that combination would reach it.
		    VarDecl sentinelVarOld = new VarDecl(
			    oldVar.getAccessMode(),
			    oldVar.getModifier(),
			    "2sentinel",
			    null, // Value
			    null); // Default Value
		    ancestorComp.addLocalVar(sentinelVarOld);
		    VarDecl resolvedVarOld =
			derivedComp.resolveVar(sentinelVarOld.getName(), null);

		    VarDecl sentinelVarNew = new VarDecl(
			    newVar.getAccessMode(),
			    newVar.getModifier(),
			    "1sentinel",
			    null, // Value
			    null); // Default Value
		    ancestorComp.addLocalVar(sentinelVarNew);
		    VarDecl resolvedVarNew =
			derivedComp.resolveVar(sentinelVarNew.getName(), null);
		    
		    // check a)
		    if (resolvedVarOld == null) {
			if (resolvedVarNew != null)
			    throw ComponentDBException.varAccessChangedBecameAccessible(
				oldVar, component, oldAccess, newAccess, derivedComp);
		    } else {
			// Old and new settings both reach the derived component. The derived component's own
			// variable must then be no more restrictive than the new access. If the old setting
			// was visible and the new one is not, nothing is thrown here.
			if (resolvedVarNew != null) {
			    // check b)
			    ComponentMemberBase resolvedVarDerived =
				derivedComp.getComponent().getLocalVarList().getLocal(newVar.getName());
			    if (resolvedVarDerived.getAccessMode().isMoreRestrictiveThan(newAccess)) {
				throw ComponentDBException.varAccessChangedMoreAccessibleThanDerived(
				    oldVar, component, oldAccess, newAccess, derivedComp);
			    }
			}
		    }
		}
	    }
	}
    }
 
 
    /**
     * Get a map of arguments override
     *
     * @param componentRef - the componentRef to get args from
     */
    private Map getOverrideArgsMap(ComponentRefDecl componentRef) {

    	// Keyed by variable name, with the value taken from the override settings.
    	Map map = new HashMap();
		      
    	VariableSettingsSource overrideArgs = componentRef.getOverrideArgs();
    	String[] varNames = overrideArgs.getVarNames();
    	int n = varNames.length;
    	for (int i = 0; i < n; i++) {
    	    map.put(varNames[i], overrideArgs.getVarValue(varNames[i]));
    	}
    	return map;
    }

    /**
     * Validate that a change to a component reference is valid.
     * The modifier, install mode and type are checked; for nested
     * component references the arguments (INSTALL scope) and the nested
     * components are validated as well.
     *
     * @param component the Component that the component reference belongs to.
     * @param oldComponentRef the old instance of the Component Reference.
     * @param newComponentRef the new instance of the Component Reference.
     */
    private void validateComponentRefChanges(
	Component component,
	ComponentRefDecl oldComponentRef,
	ComponentRefDecl newComponentRef)
	throws
	    ComponentDBException,
	    RPCException,
	    PersistenceManagerException {
	    
	//  Let us ensure ensure that modifiers have remained unchanged
	//  (HOWEVER, we do not need this check if it is for REQUEST scope).
	Modifier oldComponentRefModifier = oldComponentRef.getModifier();
	Modifier newComponentRefModifier = newComponentRef.getModifier();
	// Modifier and install mode are compared first. The reference type is checked afterwards
	// through the same rules as extends types, so INSTALL scope needs an unchanged type name,
	// while CALL scope allows a subtype and validates its backing component.
	if (!modifierChangeValid(oldComponentRefModifier, newComponentRefModifier))
	    throw ComponentDBException.componentRefModifierChanged(oldComponentRef,
		oldComponentRefModifier, newComponentRefModifier);

	//  The install mode for the component reference can not be changed for either REQUEST
	//  or INSTALL scope.
	InstallMode oldInstallMode = oldComponentRef.getInstallMode();
	InstallMode newInstallMode = newComponentRef.getInstallMode();
	// The install mode must be equal in both scopes.
	if (!oldInstallMode.equals(newInstallMode))
	    throw ComponentDBException.installModeChanged(oldComponentRef,
		component, oldInstallMode, newInstallMode);
		
	
	//  Ensure that the component reference type is not being changed 
	//  in an incompatible manner.  If it is ensure that the new component type
	//  is an instance of the old component type.
	ComponentType oldType = oldComponentRef.getType();
	ComponentType newType = newComponentRef.getType();

	validateExtendsTypeChanges(oldComponentRef, oldType, newType);

	// For nested component references, check the arguments and the
	// nested components themselves.
	if ( oldInstallMode.equals(InstallMode.NESTED) ) {
	    if (checkInstall()) {
		// Only NESTED references are compared further. In INSTALL scope, their override arguments
		// must match exactly in name and value.
		Map oldArgs = getOverrideArgsMap(oldComponentRef);
		Map newArgs = getOverrideArgsMap(newComponentRef);

		// Make sure that the component reference arguments have
		// not been added, changed or removed.
		Iterator iter = newArgs.keySet().iterator();
		while (iter.hasNext()) {
		    String argName = (String) iter.next();
		    if (!oldArgs.containsKey(argName)) {
			 throw ComponentDBException.argumentAdded(
			     argName, oldComponentRef, component);
		    } else {
			String oldValue = (String) oldArgs.get(argName);
			String newValue = (String) newArgs.get(argName);
			if (!ObjectUtil.equals(oldValue, newValue)) {
			    throw ComponentDBException.argumentChanged(
				argName, oldComponentRef,
				component, oldValue, newValue);
			}
		    }
		}
		// The new map was walked first, so an added or changed argument is reported before a
		// removed one.
		iter = oldArgs.keySet().iterator();
		while (iter.hasNext()) {
		    String argName = (String) iter.next();
		    if (!newArgs.containsKey(argName)) {
			 throw ComponentDBException.argumentRemoved(
			     argName, oldComponentRef, component);
		    }
		}
	    }

            // If either side has no component, no ID, or nothing is found when the ID is queried,
            // the nested check ends silently without an error.
            if ( (oldComponentRef.getComponent() == null) || 
                 (newComponentRef.getComponent() == null) )  {
                return;
	     }

            ComponentID oldNestedComponentID = 
                 oldComponentRef.getComponent().getID();
            ComponentID newNestedComponentID =
                 newComponentRef.getComponent().getID();

            if ((oldNestedComponentID == null) ||
                (newNestedComponentID == null))  {
		return;
	    }

            // The nested components are reloaded by ID and not taken from the reference objects.
            Component oldNestedComponent = oldNestedComponentID.
 		getByIDQuery().
 		select();

            Component newNestedComponent = newNestedComponentID.
 		getByIDQuery().
 		select();

            // Nested components are validated non-recursively and with no type name. Same-ID
            // components are compared in full, and derived components are not consulted.
            if ((oldNestedComponent == null) ||
	        (newNestedComponent == null)) {
		return;
	    }

            // Validate the nested components themselves.
	    validate(oldNestedComponent, newNestedComponent, null);
        }
    }
 
    /**
     * Validate the component reference members of a component.
     * The list modifier and list type are checked, added component references
     * are checked against the derived components (INSTALL scope), removed
     * component references are not allowed, and retained component
     * references are checked for compatible changes.
     *
     * @param oldComponent the old instance of the component.
     * @param newComponent the new instance of the component.
     *
     */
    private void validateComponentRefListChanges(
	Component oldComponent,
	Component newComponent,
        String    typeName)
	throws ComponentDBException, RPCException, PersistenceManagerException {

        //  Check for differences in the list modifiers.
	Modifier oldComponentRefListModifier =
	    oldComponent.getCompRefListModifier();
	// The list modifier and the list type follow the same rules as a single component reference.
	Modifier newComponentRefListModifier =
	    newComponent.getCompRefListModifier();

	if (!modifierChangeValid(oldComponentRefListModifier,
	                         newComponentRefListModifier))
	    throw ComponentDBException.
		componentRefListModifierChanged(oldComponent,
		    oldComponentRefListModifier, newComponentRefListModifier);

	//  Check for differences in the component reference list types.  The semantics
	//  are identical to single component reference type - so we can use the same
	//  logic here.
	ComponentType oldComponentRefListType =
	    oldComponent.getCompRefListType();
	ComponentType newComponentRefListType =
	    newComponent.getCompRefListType();

	// oldComponent is reported as the extending element. A list type present on only one side
	// throws.
	validateExtendsTypeChanges(oldComponent,
	    oldComponentRefListType, newComponentRefListType);

	//  Now, for both REQUEST and INSTALL scope, we proceed to walk through the
	// list of Component References and verify that they fall within the guidelines for
	// these scopes.

	ComponentRefDecl[] oldComponentRefList =
	    oldComponent.getCompRefList(null);
	ComponentRefDecl[] newComponentRefList =
	    newComponent.getCompRefList(null);

	List addedComponentRefs       = new ArrayList();
	List removedComponentRefs     = new ArrayList();
	List namesOfCommonComponentRefs = new ArrayList();

	// Build maps to simplify search.
	Map oldComponentRefMap = buildComponentMemberMap(oldComponentRefList);
	Map newComponentRefMap = buildComponentMemberMap(newComponentRefList);

	// Compute the added and removed component references and the names of
	// the component references common to the old and new component.
	getMemberListChanges(oldComponentRefMap,
	                     newComponentRefMap,
			     addedComponentRefs,
			     removedComponentRefs,
			     namesOfCommonComponentRefs);

	// Added references are checked against derived components only in INSTALL scope.
	if (checkInstall() && (addedComponentRefs.size() > 0)) {

	    List compList = getAllDerivedComponents(typeName);

	    // For every derived component, we check that none of the
	    // added components have the same name as a local member
	    // in a derived component.
	    for (int i = 0; i < compList.size(); i++) {
		Component comp = (Component) compList.get(i);		
		for (int j = 0; j < addedComponentRefs.size(); j++) {
		    ComponentRefDecl addedComponentRef =
			(ComponentRefDecl) addedComponentRefs.get(j);
		    // If the component ref being added is abstract, then we
		    // must make sure that the component that we are deriving
		    // from is also abstract.
		    if (addedComponentRef.getModifier().equals(Modifier.ABSTRACT)
			&& (!comp.getComponent().getModifier().equals(
			    Modifier.ABSTRACT)))
			throw ComponentDBException.abstractComponentRefAdded(
				oldComponent, addedComponentRef, comp);

		    // Any local reference of the same name in a derived component is rejected, whatever
		    // its access mode. No visibility probe is made for references.
		    if (comp.getComponent().getLocalCompRefList().contains(addedComponentRef.getName()))
			throw ComponentDBException.componentReferenceAdded(
			    oldComponent, addedComponentRef, comp);
		}
	    }
	}

	// REMOVED Component References
	//   Removing (or renaming) a component reference is never allowed.

	if (removedComponentRefs.size() > 0) {
	    // Removing a reference fails even when it is private, and renaming shows up as a removal.
	    // Only the first entry is reported, and because of HashMap order, which one that is can
	    // vary.
	    ComponentRefDecl removedComponentRef =
		(ComponentRefDecl) removedComponentRefs.get(0);
	    throw ComponentDBException.
		componentReferenceRemovedOrRenamed(oldComponent, removedComponentRef);	
	}

	//  Now, we run through the common component reference to see if any attributes
	//  to have changed.
	Iterator iter2 = namesOfCommonComponentRefs.iterator();
	while (iter2.hasNext()) {
	    String name = (String) iter2.next();
	    ComponentRefDecl oldComponentRef =
		(ComponentRefDecl) oldComponentRefMap.get(name);
	    ComponentRefDecl newComponentRef =
		(ComponentRefDecl) newComponentRefMap.get(name);

	    validateComponentRefChanges(oldComponent,
		oldComponentRef, newComponentRef);	
	}
    }
	    
    /**
     * Validate the resource to determine if it is compatible.  
     *
     *  If Checking for INSTALL scope compatiblity, we
     * require that there be *no* changes to the resource other
     *  than within its content and descriptions. 
     *  This is accomplished by ensuring that pointers are compared and/or
     * all definition attributes (except for the resource content) are same.
     * 
     *  If Checking for REQUEST scope compatiblity, only the resource
     * modifier is checked.
     *
     * @param oldComponent the old instance of the component.
     * @param newComponent the new instance of the component.
     *
     */
    private void validateResourceChanges(
	Component oldComponent, Component newComponent)
	throws ComponentDBException {

        // Check for differences in the resource modifiers.
	Modifier oldResourceModifier = oldComponent.getResourceModifier();
	// The resource modifier is checked in both scopes. Everything after the early return is
	// INSTALL scope only.
	Modifier newResourceModifier = newComponent.getResourceModifier();
	if (!modifierChangeValid(oldResourceModifier, newResourceModifier))
	    throw ComponentDBException.resourceModifierChanged(
		oldComponent, oldResourceModifier, newResourceModifier);

	if (! checkInstall()) {
	    return;
	}

	// Ensure that the install specification and the resources are the same
	// (when checking INSTALL scope).
	ResourceDefinition oldResourceDefinition =
	    oldComponent.getResourceInstallSpec();
	ResourceDefinition newResourceDefinition =
	    newComponent.getResourceInstallSpec();
	// The install spec is compared field by field only when the two objects differ. A spec present
	// on only one side throws.
	if (oldResourceDefinition != newResourceDefinition) {

	    if (oldResourceDefinition == null)
		throw ComponentDBException.resourceAdded(
		    newResourceDefinition, oldComponent);
	    
	    if (newResourceDefinition == null)
		throw ComponentDBException.resourceRemoved(
		    oldResourceDefinition, oldComponent);

	    //  Let us check for changes to the resource definition.
	    //  InstallPath
	    String oldInstallPath = oldResourceDefinition.getInstallPath();
	    String newInstallPath = newResourceDefinition.getInstallPath();
	    if (!ObjectUtil.equals(oldInstallPath, newInstallPath))
		throw ComponentDBException.resourceInstallPathChanged(
		    oldComponent, oldInstallPath, newInstallPath);

	    // InstallName
	    String oldInstallName = oldResourceDefinition.getInstallName();
	    String newInstallName = newResourceDefinition.getInstallName();
	    if (!ObjectUtil.equals(oldInstallName, newInstallName))
		throw ComponentDBException.resourceInstallNameChanged(
		    oldComponent, oldInstallName, newInstallName);

	    // InstallGroup
	    String oldInstallGroup = oldResourceDefinition.getInstallGroup();
	    String newInstallGroup = newResourceDefinition.getInstallGroup();
	    if (!ObjectUtil.equals(oldInstallGroup, newInstallGroup))
		throw ComponentDBException.resourceInstallGroupChanged(
		    oldComponent, oldInstallGroup, newInstallGroup);

	    // InstallUser
	    String oldInstallUser = oldResourceDefinition.getInstallUser();
	    String newInstallUser = newResourceDefinition.getInstallUser();
	    if (! ObjectUtil.equals(oldInstallUser, newInstallUser))
		throw ComponentDBException.resourceInstallUserChanged(
		    oldComponent, oldInstallUser, newInstallUser);
	}  // Install Specification Resource Install

	// Abstract resources are truly abstract, and as such, we are allowed to
	// unbind them.
	// @todo Add ability to ensure that once something is bound to an abstract
	// resource, that  we cannot unbind it later.

	RsrcInfo oldResourceInfo = oldComponent.getResource();
	RsrcInfo newResourceInfo = newComponent.getResource();
	// Only the name and version of the bound resource must match. Its content and description are
	// not compared here.
	if (oldResourceInfo != newResourceInfo) {

	    // If exactly one of the resources is null, there is nothing
	    // further to compare.
	    if (oldResourceInfo == null ||
		newResourceInfo == null)
		return;

	    // Now compare the resources.
	    // Name
	    String oldResourceName = oldResourceInfo.getName();
	    String newResourceName = newResourceInfo.getName();
	    if (!ObjectUtil.equals(oldResourceName, newResourceName))
		throw ComponentDBException.resourceNameChanged(
		    oldComponent, oldResourceName, newResourceName);

	    // Version
	    VersionNumber oldResourceVersion = oldResourceInfo.getVersionNumber();
	    VersionNumber newResourceVersion = newResourceInfo.getVersionNumber();
	    // Versions must be equal, so even a newer resource version fails in INSTALL scope.
	    if (!ObjectUtil.equals(oldResourceVersion, newResourceVersion))
		throw ComponentDBException.resourceVersionChanged(
		    oldComponent, oldResourceVersion, newResourceVersion);
	}
    }

    /**
     * Validate a PromptParam in a base component compared to a corresponding
     * PromptParam in a derived component, to ensure that the new PromptParam
     * is compatible for a derived component.
     *
     * @param base The base component.
     * @param derived The derived component.
     * @param block The block that the PromptParam is in.
     * @param oldParam The old instance of the PromptParam.
     * @param newParam The new instance of the PromptParam.
     *
     * @exception ComponentDBException if a constraint is violated.
     */
    private void validateParamChanges(Component base,
                                      Component derived,
				      CallScopeBlock block,
				      PromptParam oldParam,
				      PromptParam newParam)
	throws ComponentDBException {
	
	// A parameter changing from required to optional is allowed;
	// a parameter changing from optional to required is not.
	if ((!oldParam.isRequired() && (newParam.isRequired() == true))) {
	    // Only optional-to-required throws. Required-to-optional and unchanged flags pass.
	    throw ComponentDBException.parameterChangedFromOptionalToRequired(oldParam,
		    block, base, derived);
	}	
    }

    /**
     * Given two lists of PromptParams, identify those that were
     * added and removed, and those that remain (called "common
     * params), and store those in three separate list.
     *
     * @param oldParamList the "old" list of PromptParams to be compared.
     * @param newParamList the "new" list of PromptParams to be compared.
     * @param addedParams the list to contain the PromptParams added.
     * @param removedParams the list to contain the PromptParams removed.
     * @param namesOfCommonParams the list to contain the names of the PromptParams in common.
     */
    private void getParamListChanges(
	PromptParamList oldParamList,
	PromptParamList newParamList,
	List addedParams,
	List removedParams,
	List namesOfCommonParams) {

	// Unlike member maps, the lists come out in the order getVarNames returns.
	String[] oldParamNames = oldParamList.getVarNames();
	String[] newParamNames = newParamList.getVarNames();

	int n = newParamNames.length;
	for (int i = 0; i < n; i++) {
	    String name = newParamNames[i];
	    PromptParam param = newParamList.getParam(name);
	    if (oldParamList.getParam(name) == null) {
		addedParams.add(param);
	    }
	}
	
	int n1 = oldParamNames.length;
	for (int i = 0; i < n1; i++) {
	    String paramName = oldParamNames[i];
	    PromptParam param = oldParamList.getParam(paramName);
	    if (newParamList.getParam(paramName) == null) {
		removedParams.add(param);
	    } else {
		namesOfCommonParams.add(paramName);
	    }
	}
    }

    /**
     * Validate that a change to a code block is valid.
     * The modifier, access mode, returns attribute, derived components
     * (INSTALL scope) and parameters are checked.
     *
     * @param oldBlock the old instance of the code block.
     * @param newBlock the new instance of the code block.
     */
    private void validateBlockChanges(Component component,
                                      CallScopeBlock oldBlock, 
                                      CallScopeBlock newBlock,
				      String          typeName)
	throws
	    ComponentDBException,
	    RPCException,
	    PersistenceManagerException {

	// Modifier and access are checked in both scopes. Returns is compared only when both blocks
	// are NamedBlocks.
	Modifier oldBlockModifier = oldBlock.getModifier();
	Modifier newBlockModifier = newBlock.getModifier();
	if (!modifierChangeValid(oldBlockModifier, newBlockModifier))
	    throw ComponentDBException.blockModifierChanged(
		oldBlock, component, oldBlockModifier, newBlockModifier);

	AccessMode oldAccess = oldBlock.getAccessMode();
	AccessMode newAccess = newBlock.getAccessMode();
	if (!accessChangeValid(oldAccess, newAccess, oldBlock))
	    throw ComponentDBException.blockAccessChanged(
		oldBlock, component, oldAccess, newAccess);
	
	if ((oldBlock instanceof NamedBlock) && (newBlock instanceof NamedBlock)) {
	    if (!returnsAttribValid((NamedBlock) oldBlock, (NamedBlock) newBlock))
		throw ComponentDBException.returnsChanged(
		    component, (NamedBlock) oldBlock,
		    ((NamedBlock)oldBlock).getReturns(),
		    ((NamedBlock)newBlock).getReturns());
	}

	// The derived-component visibility checks below apply only in INSTALL scope.
	if (checkInstall()) {

	    List compList = getAllDerivedComponents(typeName);

	    // For every derived component, check that if we are changing
	    // access, it does not propagate down to other derived components.
	    // To do this, we must
	    //  a) make sure that a block not visible with the old access
	    //     does not become visible with the new access, and
	    //  b) make sure that the derived block's access is not more
	    //     restrictive than the new access.
            //
	    for (int i = 0; i < compList.size(); i++) {
		Component derivedComp = (Component) compList.get(i);
	        derivedComp.enableHierarchyWrites();
	        Component ancestorComp =
		       derivedComp.getAncestorByID(component.getID());

		// The derived component's list is chosen by the old block's list element name. Derived
		// components without that list, or without a member of the new block's name, are skipped.
		ComponentMemberList memberList =
		                     derivedComp.getMemberList(
				        ((ComponentMemberBase)oldBlock)
					.getListElementName());
		if ((memberList != null) &&
		    (memberList.contains(newBlock.getName()))) {

		    // Visibility is always probed with InstallBlock sentinels through addLocalInstallBlock
		    // and resolveInstallBlock, whatever list the block being checked belongs to. Only the
		    // access and modifier of the sentinel matter to the probe.
		    InstallBlock sentinelBlockOld = new InstallBlock(
			    oldBlock.getAccessMode(),
			    oldBlock.getModifier(),
			    "2sentinel",
			    "A sentinel block",
			    null, // uninstall command
                            null); // uninstall order
		    ancestorComp.addLocalInstallBlock(sentinelBlockOld);
		    ComponentMemberBase resolvedBlockOld =
			derivedComp.resolveInstallBlock(sentinelBlockOld.getName(), null);

		    InstallBlock sentinelBlockNew = new InstallBlock(
			    newBlock.getAccessMode(),
			    newBlock.getModifier(),
			    "1sentinel",
			    "A sentinel block",
			    null, // uninstall command
                            null); // uninstall order
		    ancestorComp.addLocalInstallBlock(sentinelBlockNew);
		    ComponentMemberBase resolvedBlockNew =
			derivedComp.resolveInstallBlock(sentinelBlockNew.getName(), null);
		    
		    // check a)
		    if (resolvedBlockOld == null) {
			if (resolvedBlockNew != null)
			    throw ComponentDBException.blockAccessChangedBecameAccessible(
				oldBlock, component, oldAccess, newAccess, derivedComp);
		    } else {
			if (resolvedBlockNew != null) {
			    // check b)
			    ComponentMemberBase resolvedBlockDerived = memberList.getLocal(
				newBlock.getName());
			    if (resolvedBlockDerived.getAccessMode().isMoreRestrictiveThan(newAccess)) {
				throw ComponentDBException.blockAccessChangedMoreAccessibleThanDerived(
				    oldBlock, component, oldAccess, newAccess, derivedComp);
			    }
			}
		    }
		}
	    }
	}
	// Finally validate the parameters of the code block, if necessary.
	if (!newAccess.equals(AccessMode.PRIVATE))
	    validateParamListChanges(oldBlock, newBlock, component, null);
    }

    /**
     * Validate that a change to the list of params in a code block is valid
     * for the block to be compatible between two components.
     * Added parameters must not be required, and parameters present in both
     * blocks must not change from optional to required.
     *
     * @param oldBlock the old code block.
     * @param newBlock the new code block.
     * @param baseComponent the base component that the old code block is in.
     * @param derivedComponent the derived component that the new code block is in.  If
     * this is null, then the derivedComponent has not been set yet (and is being checked
     * in isolation.
     */
    private void validateParamListChanges(
	CallScopeBlock oldBlock, CallScopeBlock newBlock,
	Component baseComponent, Component derivedComponent)
	throws ComponentDBException {

	// To ensure changes are compatible, we will make sure that only
	// parameters with *optional* designations are added.
	   
	PromptParamList oldParamList = oldBlock.getParams();
	// Parameters are matched by name, and only the added and common ones are checked.
	PromptParamList newParamList = newBlock.getParams();

	List addedParams          = new ArrayList();
	List removedParams        = new ArrayList();
	List namesOfCommonParams  = new ArrayList();

	getParamListChanges(oldParamList, newParamList, addedParams,
	        removedParams, namesOfCommonParams);

	// An added parameter must be optional.
	Iterator iter = addedParams.iterator();
	while (iter.hasNext()) {
	    PromptParam addedParam = (PromptParam) iter.next();
	    if (addedParam.isRequired()) {
		throw ComponentDBException.
		    requiredParameterAdded(
		        addedParam, newBlock, baseComponent, derivedComponent);
	    }
	}

	iter = namesOfCommonParams.iterator();
	while (iter.hasNext()) {
	    String paramName = (String) iter.next();
	    PromptParam oldParam = oldParamList.getParam(paramName);
	    PromptParam newParam = newParamList.getParam(paramName);
	    validateParamChanges(baseComponent, derivedComponent, oldBlock,
		oldParam, newParam);
	}
    }

    /**
     * Get a list of all DerivedComponents (or any derived type of a
     * component).  To avoid excessive processing power, we store a
     * mapping from the typeName to the the derived Components - an operation
     * which should not increase the memory footprint of the system by very
     * much as the code block will usually be within the namespace, and
     * should load only a few derived components.
     *
     * @param typeName the typeName
     * @return  list of derived components
     *
     * @exception RPCException ERROR
     * @exception PersistenceManagerException ERROR
     */
    private List getAllDerivedComponents(String typeName)
	    throws
		RPCException,
		PersistenceManagerException {
	// The cache lives as long as this validator. A type's list is queried once and then reused
	// unchanged for every later check, including across nested validate() calls.
	List compList = null;
	if (typeName != null) {	

	    // Look up the cached list of derived components for this type,
	    // building it on first use.
	    // @todo In the future, both the component and the map should be stored
	    // and retrieved from cache, and not built at runtime.
	    compList = (List) mDerivedComponentMap.get(typeName);
	    if (compList == null) {
		compList = new ArrayList();
		MultiComponentQuery mcompQuery =
		    MultiComponentQuery.all();
		mcompQuery.setInstanceOfTypeFilter(typeName);
		Component [] comps = mcompQuery.select();
		for (int j = 0; j < comps.length; j++) {
		    compList.add(comps[j]);
		}
		mDerivedComponentMap.put(typeName, compList);
	    }
	    return compList;
	} else {
	    // A null typeName yields a new empty list that is not cached. All derived-component
	    // checks, including sentinel writes, the order check and the returned flag, then do
	    // nothing.
	    return new ArrayList();
	}
    }
    
    /**
     * A method to validate the CallScopeBlocks in a block list of a Component
     * to make sure that changes are semantically valid (are not going to cause derived
     * components to be accidentally invalidated).
     */
    private void validateBlockListChanges(
	Component component, Map oldBlockMap, Map newBlockMap, String typeName)
    	throws
	    ComponentDBException,
	    RPCException,
	    PersistenceManagerException {

	List addedBlocks          = new ArrayList();
	List removedBlocks        = new ArrayList();
	List namesOfCommonBlocks  = new ArrayList();

	getMemberListChanges(oldBlockMap,
	                     newBlockMap,
			     addedBlocks,
			     removedBlocks,
			     namesOfCommonBlocks);

	// For every derived component, we check the added blocks against
	// local blocks of the same name in the derived component.
	if (checkInstall() && (addedBlocks.size() > 0)) {
	    List compList = getAllDerivedComponents(typeName);
	    for (int i = 0; i < compList.size(); i ++) {
		Component derivedComp = (Component) compList.get(i);
	        derivedComp.enableHierarchyWrites();
	        Component ancestorComp =
		    derivedComp.getAncestorByID(component.getID());

                for (int j = 0; j < addedBlocks.size(); j ++) {
		    NamedBlock addedBlock = (NamedBlock) addedBlocks.get(j);

		    // If the block being added is abstract, then we
		    // must make sure that the component that we are deriving
		    // from is also abstract.
		    if (addedBlock.getModifier().equals(Modifier.ABSTRACT)
			&& (!derivedComp.getComponent().getModifier().equals(
			    Modifier.ABSTRACT)))
			throw ComponentDBException.abstractBlockAdded(
				addedBlock, component, derivedComp);

		    // Private blocks are not checked against derived blocks.
		    if (!AccessMode.PRIVATE.equals(addedBlock.getAccessMode())) {
			ComponentMemberBase resolvedBlock = null;
			ComponentMemberList memberList =
			    derivedComp.getMemberList(addedBlock.getListElementName());
			NamedBlock derivedBlock = null;
			if (memberList != null) {
			    derivedBlock =
				(NamedBlock) memberList.getLocal(addedBlock.getName());
			}
		        // A sentinel is written only when the derived component already has a local block
		        // of the added block's name. With no such block, resolvedBlock stays null and
		        // nothing further is checked.
		        if (derivedBlock != null) {
			    InstallBlock sentinelBlock = new InstallBlock(
				    addedBlock.getAccessMode(),
				    addedBlock.getModifier(),
				    "1sentinel",
				    "A sentinel block",
				    null, // uninstall command
				    null); // uninstall order
			    ancestorComp.addLocalInstallBlock(sentinelBlock);
			    resolvedBlock = 
				derivedComp.resolveInstallBlock(sentinelBlock.getName(), null);
			}

			// Unlike variables, a visible name clash with a block is not rejected outright. It
			// passes if validateAddedBlock's conditions hold, and in that case only a warning is
			// logged.
			if (resolvedBlock != null) {
			    validateAddedBlock(addedBlock,
			                       derivedBlock, component, derivedComp);
			}
		    }
		}
	    }
	}

	Iterator iter = removedBlocks.iterator();
	while (iter.hasNext()) {
	    ComponentMember member = (ComponentMember) iter.next();
	    if (!AccessMode.PRIVATE.equals(member.getAccessMode())) {
		throw ComponentDBException.nonPrivateBlockRemoved(
		       member, component);
	    }
	}

	iter = namesOfCommonBlocks.iterator();
	while (iter.hasNext()) {
	    String name = (String) iter.next();
	    CallScopeBlock oldBlock = (CallScopeBlock) oldBlockMap.get(name);
	    CallScopeBlock newBlock = (CallScopeBlock) newBlockMap.get(name);
	    validateBlockChanges(component, oldBlock, newBlock, typeName);
	}
    }
    
    /**
     * Validate that an added block is valid for use by derived components.
     * The conditions we check are as follows:
     *     1.) It is not marked final (modifier = FINAL).
     *     2.) The derived block with the same name is not more restrictive
     *         than the added block.
     *     3.) The parameter lists of the added and derived blocks are compatible.
     *  
     * If any of these are not met we will throw a ComponentDBException with an
     * appropriate error message.  Otherwise a warning is logged.
     *
     * @param addedBlock the block being added to the base component.
     * @param derivedBlock the derived block that has the same name and belongs to
     * a derived component.
     * @param baseComponent the base component that the added block is in.
     * @param derivedComponent the derived component that the derived block is in.
     */
    private void validateAddedBlock(NamedBlock addedBlock,
                                    NamedBlock derivedBlock,
				    Component baseComponent,
				    Component derivedComponent)
	throws ComponentDBException {

	// First test:  New Blocks cannot have a modifier of FINAL.
	if (addedBlock.getModifier().equals(Modifier.FINAL)) {
	    throw ComponentDBException.finalBlockAdded(
		addedBlock, baseComponent, derivedComponent);
	}

	// Test 2:  The derived block must have the same or less restrictive access mode
	// as the addedBlock.
	if (derivedBlock.getAccessMode().isMoreRestrictiveThan(addedBlock.getAccessMode())) {
	    throw ComponentDBException.blockAddedWithInvalidAccess(
		addedBlock, baseComponent, derivedComponent);
	}

	// The added block is treated as the old side and the derived block as the new side. The
	// derived block may not have required parameters the added block lacks, and no shared
	// parameter may be required there while optional in the added block.
	validateParamListChanges(addedBlock, derivedBlock, baseComponent, derivedComponent);

	// Warn about the added non-private block.  This will give component
	// converters a chance to modify these blocks in the components.
	if (Logger.isWarnEnabled(this)) {
	    // The exception is built only to borrow its message, and only when warnings are enabled.
	    ComponentDBException err = ComponentDBException.
		nonPrivateBlockAdded(addedBlock, baseComponent, derivedComponent);
	    Logger.warn(err.getMessage(), this);
	}    
    }
   
    /**
     * Validate the blocks that reside on :
     *    1. Installation (installBlocks)
     *    2. Uninstallation (uninstallBlocks)
     *    3. Control (controlBlocks)
     *    4. Snapshot (snapshotBlocks).
     *
     * @param oldComponent the old instance of the component.
     * @param newComponent the new instance of the component.
     */

    private void validateAllBlockListChanges(Component oldComponent,
                                             Component newComponent,
                                             String    typeName)
	throws ComponentDBException, RPCException, PersistenceManagerException {

	// Get all the ComponentMember blocks for comparison.
	Map oldBlockMap;
	// Each of the four lists is compared on its own, and names are matched only within a list. A
	// block moved between lists counts as removed from one and added to the other. Lists are
	// checked in the order install, uninstall, control, snapshot.
	Map newBlockMap;

	// 1.  install block changes :

	oldBlockMap = buildComponentMemberMap(
				 oldComponent.getInstallList(null));
	newBlockMap = buildComponentMemberMap(
				 newComponent.getInstallList(null));

	// oldComponent is passed as the component whose ID locates the ancestor inside each derived
	// component.
	validateBlockListChanges(oldComponent, oldBlockMap, newBlockMap, typeName);

	// 2.  uninstall block changes :

	oldBlockMap = buildComponentMemberMap(
				 oldComponent.getUninstallList(null));
	newBlockMap = buildComponentMemberMap(
				 newComponent.getUninstallList(null));

	validateBlockListChanges(oldComponent, oldBlockMap, newBlockMap, typeName);

	// 3.  Control block changes :

	oldBlockMap = buildComponentMemberMap(
				 oldComponent.getControlList(null));
	newBlockMap = buildComponentMemberMap(
				 newComponent.getControlList(null));

	validateBlockListChanges(oldComponent, oldBlockMap, newBlockMap, typeName);

	// 4.  snapshot block changes :

	oldBlockMap = buildComponentMemberMap(
				 oldComponent.getSnapshotList(null));
	newBlockMap = buildComponentMemberMap(
				 newComponent.getSnapshotList(null));

	validateBlockListChanges(oldComponent, oldBlockMap, newBlockMap, typeName);
    }

    /**
     * Validates a change to a TargetRef.  The change is valid if
     * <ul>
     *   <li> Neither component has a local target ref, or </li>
     *   <li> A target ref is added while checking CALL scope only, or </li>
     *   <li> Both target refs have same type name and the same
     *         virtual setting </li>
     * </ul>
     *
     * @param oldComponent the old instance of the component.
     * @param newComponent the new instance of the component.
     */
    private void validateTargetRefChanges(Component oldComponent,
                                          Component newComponent)
	throws ComponentDBException {

	// Only local target refs are compared. Inherited ones play no part here.
	TargetRef oldTR = oldComponent.getLocalTargetRef();
	TargetRef newTR = newComponent.getLocalTargetRef();

	// Nothing to compare if neither component has a local target ref.
	if ((oldTR == null) && (newTR == null))
	    return;

	// Removing a target ref fails in both scopes.
	if ((oldTR != null) && (newTR == null))
	    throw ComponentDBException.targetRefRemoved(oldComponent);

	// If a target reference is added where it wasn't before, then we may complain.
	if ((oldTR == null) && (newTR != null)) {

	    if (checkInstall())
		throw ComponentDBException.targetRefAdded(oldComponent);

	    // But if checking for CALL scope we allow it.
	    return;
	}

	// The type name must stay the same.
	if (!oldTR.getTypeName().equals(newTR.getTypeName()))
	    throw ComponentDBException.targetRefTypeChanged(oldComponent,
		   oldTR.getTypeName(), newTR.getTypeName());

	//
	//  If the target ref was a real mtr in the old component, then
	//  it should still be a real mtr in the new one (no flip-flopping).
	if (!oldTR.isVirtual() &&
	    newTR.isVirtual())
	    throw ComponentDBException.targetRefAgentRemoved(oldComponent);
	    
	// The virtual flag may not flip in either direction.
	if (oldTR.isVirtual() &&
	    !newTR.isVirtual())
	    throw ComponentDBException.targetRefAgentAdded(oldComponent);
    }
	

    /**
     * Validate that the changes between two instances of a Component are
     * compatiblity valid.
     *
     * @param oldComponent the old Component
     * @param newComponent the newer version of the Component
     *
     * @return true if derived components were updated,
     *   false otherwise.
     *
     * @exception ComponentDBException
     * @exception RPCException ERROR
     * @exception PersistenceManagerException ERROR
     */
    boolean validate(Component oldComponent,
		     Component newComponent)
	throws ComponentDBException, RPCException, PersistenceManagerException {

        // With no type name, every check against derived components is skipped.
        return validate(oldComponent, newComponent, false, null);
    }

    /**
     * Validate that the changes between two instances of a Component are
     * compatiblity valid.
     *
     * @param oldComponent the old Component
     * @param newComponent the newer version of the Component
     * @param typeName the typeName.  "null" if not specified.
     *
     * @return true if derived components were updated,
     *   false otherwise.
     *
     * @exception ComponentDBException
     * @exception RPCException ERROR
     * @exception PersistenceManagerException ERROR
     */
    boolean validate(Component oldComponent,
		     Component newComponent,
		     String typeName)
	throws ComponentDBException, RPCException, PersistenceManagerException {

        // Nested component references also come through here with a null typeName, so their
        // derived-component checks are skipped.
        return validate(oldComponent, newComponent, false, typeName);
    }


    /**
     * Validate that the changes between two instances of a Component are
     * compatiblity valid.
     *
     * @param oldComponent the old Component
     * @param newComponent the newer version of the Component
     * @param recursive whether this is a recursive validation of a backing
     *  component; if so, components with the same ID are not compared.
     * @param typeName the typeName.  "null" if not specified.
     *
     * @return true if derived components were updated,
     *   false otherwise.
     *
     * @exception ComponentDBException
     * @exception RPCException ERROR
     * @exception PersistenceManagerException ERROR
     */
    private boolean validate(Component oldComponent,
		             Component newComponent,
		             boolean    recursive,
		             String    typeName)
	throws ComponentDBException, RPCException, PersistenceManagerException {

	// The same object on both sides means nothing changed. Nothing is checked and false is
	// returned.
	if (oldComponent == newComponent)
	    return false;

	// Only recursive calls, made for backing components of a changed extends type, skip components
	// that share an ID. The non-recursive entry points compare such components in full.
	if (recursive && oldComponent.getID().equals(newComponent.getID())) {
	    return false;
	}

	// The order of the checks below matters. The first failure throws and stops the rest, and the
	// returned flag comes only from the variable step.
	boolean updateCompVarsFlag = false;

        // First check the changes to the various component attributes
	// (besides the collections of members).
	validateComponentAttributeChanges(oldComponent, newComponent);
	
	//  Check for changes in the platform.
	validatePlatformChanges(oldComponent, newComponent);
	
	//  Check for changes to the "Limit To Host Set" attribute.
	validateLimitToHostSetChanges(oldComponent, newComponent);

	// Check the Extends type before the members, because we don't want
	// to throw any "weird" exceptions if the Extends Type changed "big".
	//
	// In CALL scope the extends type may change to a subtype; in INSTALL
	// scope it may not change at all.
	
	validateExtendsChanges(oldComponent, newComponent);
	
	//  Check for changes to any of the VariableMembers to verify that these are valid.
	updateCompVarsFlag =
	    validateVariableListChanges(oldComponent, newComponent, typeName);

	//  Check for changes to any of the ComponentRefDecls to verify that these are valid.
	validateComponentRefListChanges(oldComponent, newComponent, typeName);
	    
	//  Now, we validate the resource changes.
	validateResourceChanges(oldComponent, newComponent);
	    
	//  Now, walk through the blocks in the Component, and ensure that each CallScope
	// block changes in a manner consistent with how we think it should change.
	validateAllBlockListChanges(oldComponent, newComponent, typeName);	

	//  Finally, verify the target reference.
	validateTargetRefChanges(oldComponent, newComponent);

	// True only when validateVariableListChanges reports that derived components were touched.
	return updateCompVarsFlag;
    }
}
