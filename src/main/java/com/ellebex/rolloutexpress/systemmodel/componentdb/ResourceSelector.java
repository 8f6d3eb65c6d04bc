package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigParser;
import com.ellebex.rolloutexpress.config.ConfigTemplate;
import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.util.ObjectUtil;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * A ResourceSelector manages a ComponentRefDecl.
 */
public class ResourceSelector implements RPCSerializable {
	private ComponentID   mInheritedID = null;
	private ComponentID   mLastUsedID = null;
    private Component[]   mAll;
	private int           mCurrent = UNDEFINED;
    private int           mLatest;
	private int           mInherited;
	private int           mRecommended;
	private int           mLastUsed;
	private int           mDefault;
	private Hashtable     mVersionMap = new Hashtable();
	private Hashtable     mIDMap = new Hashtable();
	private boolean       mIsNew = true;
    private boolean       mIsInherited = false;
    private boolean       mIsReadOnly = false;
    private boolean       mIsLocalDecl = true;
	private VariableSettingsSource mDefaultOverrides;

    private String        mName;
	private Modifier      mModifier = null;
	private ComponentType mLocalType = null;
	private ComponentType mType = null;
	private InstallMode   mInstallMode;
	private VarDescriptorList mOverrideList;
	private Hashtable         mOverrideMap = new Hashtable();
	private ComponentID   mRecommendedID;


    public static final int UNDEFINED = -1;
	private Component mDeclarer;

	
	/**
	 * Null constructor used to instantiate the RPCSerializer for this class.
	 */
	private ResourceSelector() {
	}


	/**
	 * Builds a selector for an existing component reference. The declarer decides whether the
	 * reference can be edited here or is only inherited.
	 */
	ResourceSelector(ComponentRefDecl compRef, Component declarer)
		throws PersistenceManagerException, RPCException
	{		
		initDeclarerAndTypes(declarer, compRef.getLocalType());

		// initializes mIsLocalDecl, mIsReadOnly, mModifier, and mOverrideMap
		ComponentRefDecl inheritedRef = null;
		// This is an identity comparison. Only a reference declared in this declarer's own list
		// counts as local and keeps its saved override values.
		if ( declarer == compRef.getDeclaringComponent() ) {
			// The comp ref was set in our declarer's list.  It's editable
			// and can have it's overide args updated.
			inheritedRef = compRef.getOverriddenCompRef();
			mModifier = compRef.getModifier();
			mIsLocalDecl = true;
			setIsReadOnly(false);
			initOverrideMap(compRef);
		} else {
			inheritedRef = compRef;
			mModifier = null;
			mIsLocalDecl = false;
			// An inherited reference is locked only when its modifier is FINAL. Otherwise it can
			// still be overridden locally.
			setIsReadOnly(Modifier.FINAL.equals(compRef.getModifier()));
		}
		
		
		if ( inheritedRef != null ) {
			setIsInherited(true);
			SummaryComponent comp = inheritedRef.getComponent();
			if ( comp != null ) {
				mInheritedID = comp.getID();
			}
		}

		// Defaults come from the inherited reference. For a local declaration that is the one it
		// overrides, and it may be null.
		initDefaultOverrides(inheritedRef);
		
		setName(compRef.getName());
		setInstallMode(compRef.getInstallMode());
		// This must come after setName and setInstallMode, because both throw once the selector is
		// no longer new.
		mIsNew = false;

		// sets mRecommendedID and mLastUsedID
		SummaryComponent comp = compRef.getComponent();
		if ( comp != null ) {
			mLastUsedID = comp.getID();
		}
		// The last used component also becomes the recommended one. With no component, the choice
		// list stays empty and the current index stays -1.
		reset(mLastUsedID);
	}

	
	/**
	 * Builds a new selector from a component ID only. It stays new, so name and install mode can
	 * still be set, and there is no inherited ID or default override.
	 */
	ResourceSelector(ComponentID compID, Component declarer)
		throws PersistenceManagerException, RPCException
	{		
		initDeclarerAndTypes(declarer, null);
		setName("");
		setInstallMode(InstallMode.NESTED);
		initDefaultOverrides(null);
		reset(compID);
	}

	

	// mDeclarer, mLocalType, mType
	private void initDeclarerAndTypes(Component declarer, ComponentType refType)
	{
		mDeclarer = declarer;
		mLocalType = refType;
		ComponentType listType = declarer.getCompRefListType();
		// The declarer's list type wins when no local type is given, or when it is an instance of
		// the local type. Otherwise the local type is used.
		if ( refType == null ) {
			mType = listType;
		} else if ( listType.isInstanceOf(refType) ) {
			mType = listType;
		} else {
			// use the localType instead
			mType = refType;
		}
	}

	
	// sets up mOverrideMap
	private void initOverrideMap(final ComponentRefDecl compRef) {
		final VariableSettingsSource args = compRef.getOverrideArgs();
		final String[] names = args.getVarNames();
		for ( int i=0; i<names.length; i++ ) {
			mOverrideMap.put(names[i], args.getVarValue(names[i]));
		}
	}


	/**
	 * The inherited ComponentRefDecl can contain variables defaults.  We use
	 * this to setup the defaults for the overrides when there isn't a
	 * an override yet.
	 *
	 * The resulting mDefaultOverrides will have no useful constants in it for
	 * this selector if the selector was initialized from a compID.
	 */
	private void initDefaultOverrides(ComponentRefDecl compRef)
		throws PersistenceManagerException
	{
		VariableSettingsHolder defaults = new VariableSettingsHolder();
		if ( compRef != null ) {
			try {
				compRef.resolveOverrideArgs(
					null, defaults, true);
			} catch ( ConfigGenException e ) {
				throw new PersistenceManagerException(e);
			}
		}
		mDefaultOverrides = defaults;
	}

	
    /**
	 * True if this selector has an inherited component reference behind it.
	 */
	public boolean isInherited()
	{
		return mIsInherited;
	}


	private void setIsInherited(boolean isInherited)
	{
		mIsInherited = isInherited;
	}


	/**
	 * A readonly selector cannot be modified by the user.  It is simply
	 * a view on the modifier it is holding.
	 */
	public boolean isReadOnly()
	{
		return mIsReadOnly;
	}


	private void setIsReadOnly(boolean isReadOnly)
	{
		mIsReadOnly = isReadOnly;
	}
	
	
	/**
	 * The Type of this ResourceSelector.
	 */
	public ComponentType getType()
	{
		return mType;
	}

    
    /**
     * This is false iff the underlying ComponentRefDecl is non-null.
     */
    public boolean isNew()
    {
        return mIsNew;
    }
	
    
    /**
     * Get the name of the reference.
     */
	public String getName()
    {
		return mName;
	}

    
    /**
     * Set the name of the reference.  
     * This method is only callable if this is a new pref.  
     */
 	public void setName(String name)
    {
		
		if ( ! isNew() ) {
			throw new IllegalArgumentException("not new");
		}
					
		if ( name == null ) {
			throw new NullPointerException();
		}
    	
		mName = name;
    }

    
    public InstallMode getInstallMode()
    {
		return mInstallMode;
	}

    
    /**
     * Set the install mode of the reference.  
     * This method is only callable if this is a new cref.  
     */
    public void setInstallMode(InstallMode installMode)
    {
		
		if ( ! isNew() ) {
			throw new IllegalArgumentException("not new");
		}
					
		if ( installMode == null ) {
			throw new NullPointerException();
		}
    	
		mInstallMode = installMode;
    }


	/**
	 * Resets the selector to recommend the given component and refreshes
	 * the component list and the override list.
	 */
    public void reset(ComponentID newCompID)
		throws PersistenceManagerException, RPCException
	{
		mRecommendedID = newCompID;
		refresh();
	}


    /**
     * Notification that one of the components in the selector has changed
     * and that we should refresh our list and override datastructure.
     */
	public void refresh()
		throws PersistenceManagerException, RPCException
	{
		// Capture the current component before mAll is replaced. It is used below to keep the same
		// selection by ID and to skip rebuilding the override list.
		final Component current = getCurrent();

		// refresh our component list.
		if ( mRecommendedID == null ) {
			// this resourceSelector contains an empty list of choices.
			mAll = new Component[0];
		} else {
			mAll = MultiComponentQuery.allVersionsOf(mRecommendedID).select();
		}

		// refresh our index maps
		mIDMap.clear();
		mVersionMap.clear();
		for ( int i = 0; i < mAll.length; ++i ) {
			Integer ndx = new Integer(i);
			mIDMap.put(mAll[i].getID(), ndx);
			mVersionMap.put(mAll[i].getVersionNumber(), ndx);
		}


		// refresh our lastused, recommended and inherited fields.
		mLatest = ( mAll.length > 0 ) ? 0 : UNDEFINED;
		mRecommended = getIndexOfComponentID(mRecommendedID);
		mLastUsed = getIndexOfComponentID(mLastUsedID);
		mInherited = getIndexOfComponentID(mInheritedID);
		
		// The default is the recommended version if it is present, otherwise the latest. For an
		// empty list it is -1.
		if ( mRecommended != UNDEFINED ) {
			mDefault = mRecommended;
		} else {
			mDefault = mLatest;
		}
		// Keep the user's previous selection if its ID is still in the new list. Otherwise fall
		// back to the default.
		if ( current == null ) {
			mCurrent = mDefault;
		} else {
			mCurrent = getIndexOfComponentID(current.getID());
			if ( mCurrent == UNDEFINED ) {
				mCurrent = mDefault;
			}
		}
		
		// refresh the override list
		refreshOverrideList(current);
	}

	
    // reresh the override list - this will maintain the current values
    // for the default value and overrides if they occur in the 
    // new list (only recalculates if getCurrent has changed).
	private void refreshOverrideList(Component origComp)
	{
		// The list is rebuilt unless both components are non-null with equal IDs, so a null
		// current component always rebuilds.
		final Component curComp = getCurrent();
		if ( curComp != null
				&& origComp != null
				&& curComp.getID().equals(origComp.getID()) ) {
			return; // already refreshed for this comp
		}

		mOverrideList = createOverrideList(curComp, mOverrideMap, true);
	}


	// creates the local variable override list to be used by the GUI
	private VarDescriptorList createOverrideList(Component curComp,
												 Hashtable overrideMap,
												 boolean includeCompDefault)
	{
		// Edits in the outgoing override list are copied into the map first. This way overrides
		// survive a change of component when variable names match.
		updateOverrideMap(overrideMap);
		VarDescriptorList newList = new VarDescriptorList();
		if ( curComp != null ) {
			CallSpec cs = new CallSpec(new Caller(null, mDeclarer),null);
			VarDecl[] vars = curComp.getVarList(cs);
				for ( int i = 0; i < vars.length; ++i ) {
					// FINAL variables and those less accessible than PROTECTED cannot be
					// overridden, so they never appear in the list.
					if ( Modifier.FINAL.equals(vars[i].getModifier()) ) {
						continue;
					}
					if ( vars[i].getAccessMode().isMoreRestrictiveThan(
						AccessMode.PROTECTED) ) {
						continue;
					}
					String name = vars[i].getName();
					// 2 cases for defaults overrides:
					//
					// Case 1 - this resourceSelector has been initialized
					// from a compRef - we set the default override
					// to be the override set in that compRef for each variable.
					//
					// Case 2 - the resource selector has been initialized
					// from a compID.  In this case the default override
					// will be null if the includeCompDefaults
					// parameter is false.
					//
					// set the defaultOverride for this var based on which
					// case we're using.
					String defaultValue = mDefaultOverrides.getVarValue(name); 
					// The component's own default is a fallback only when includeCompDefault is
					// set. computeOverrides passes false, so only preset defaults count there.
					if ( defaultValue == null && includeCompDefault ) {
						defaultValue = vars[i].getDefaultValue();
					}
					VarDescriptor var = new VarDescriptor(name, defaultValue);
					var.setOverrideValue((String)overrideMap.get(name));
					newList.add(var);
				}
		}
		return newList;
	}


    // update the override value for each overriden variable in the
    // current override list. This method will remove variables if their
    // value has been set to null.
	private void updateOverrideMap(Hashtable overrideMap) {
		// update override map
		VarDescriptorList varList = getCompVarOverrideList();
		// This is null only during the first refresh, before any override list exists.
		if ( varList == null ) {
			return;
		}
		Iterator vars = varList.iterator();
		while ( vars.hasNext() ) {
			VarDescriptor var = (VarDescriptor)vars.next();
			String override = var.getOverrideValue();
			// A null override means the user cleared it, so the name is dropped from the map.
			if ( override == null ) {
				overrideMap.remove(var.getName());
			} else {
				overrideMap.put(var.getName(), override);
			}			
		}
	}


    /**
     * The set of components this selector selects from.
     */
    public Component[] getAll()
    {
        return mAll;
    }


    /**
     * The array index to the "current" component.
     */
    public int getIndexOfCurrent()
    {
        return mCurrent;
    }


    public void setIndexOfCurrent(int ndx)
    {
        // An empty selector rejects every index.
        if ( ndx < 0 || ndx >= mAll.length ) {
            throw new IndexOutOfBoundsException(String.valueOf(ndx));
        }

		// Read the old component before changing the index, so the override list is rebuilt only
		// if the component actually changed.
		final Component orig = getCurrent();
        mCurrent = ndx;
		refreshOverrideList(orig);
	}


	/**
	 * The current selected component, an element in the object array
	 * returned by getAll().  May return null.
	 */
	public Component getCurrent()
	{
		// UNDEFINED (-1) means the list is empty or not yet loaded.
		return ( mCurrent == UNDEFINED ) ? null : mAll[mCurrent];
	}


    /**
     * The array index of the latest version of this component, or -1 if
     * getAll() is empty.
     */
    public int getIndexOfLatest()
    {
        return mLatest;
    }


	/**
	 * The array index of the recommended version of this component; i.e. the
	 * index of the component in getAll() that matches the componentID used
	 * to reset this selector.  If the component could not be found, -1 is
	 * returned.
	 */
	public int getIndexOfRecommended()
	{
		return mRecommended;
	}


	/**
	 * The array index of the last used version of this component, or -1
	 * if it does not occur in getAll().
	 */
	public int getIndexOfLastUsed()
	{
		return mLastUsed;
	}


	/**
	 * The array index of the component the inherited reference points to,
	 * or -1 if it does not occur in getAll().
	 *
	 * @see #isInherited
	 */
	public int getIndexOfInherited()
	{
		return mInherited;
	}


	public int getIndexOfDefault()
	{
		return mDefault;
	}


	/**
	 * Returns the array index of this version number, if it occurs in
	 * mAll.  -1 will be returned if this version does not occur in mAll.
	 *
	 * This index refers to the location of the component in the object array
	 * returned by getAll().
	 *
	 * @see #getAll
	 */
	public int getIndexOfVersion(VersionNumber version)
	{
		if ( null == version ) {
			return UNDEFINED;
		}
		Integer ndx = (Integer)mVersionMap.get(version);
		if ( ndx == null ) {
			return UNDEFINED;
		}
		return ndx.intValue();
	}


	/**
	 * Returns the array index of this component id, if it occurs in
	 * mAll.  -1 will be returned if this id does not occur in mAll.
	 *
	 * This index refers to the location of the component in the object array
	 * returned by getAll().
	 *
	 * @see #getAll
	 */
	public int getIndexOfComponentID(ComponentID ID)
	{
		if ( null == ID ) {
			return UNDEFINED;
		}
		Integer ndx = (Integer)mIDMap.get(ID);
		if ( ndx == null ) {
			return UNDEFINED;
		}
		return ndx.intValue();
	}

	
    /**
     * The list of component variables that have override values (between zero
     * and many).
     */
    public VarDescriptorList getCompVarOverrideList()
	{
		return mOverrideList;
	}


	/**
	 * Generates a ComponentRefDecl from this selector. This method does
	 * not set the objects identifier.
	 *
	 * Returns null if this selector is read only, or if it is not a local
	 * declaration and neither the selected component nor the overrides
	 * differ from the inherited reference.
	 */
	ComponentRefDecl generateComponentRefDecl()
	{
		// A read-only selector never produces a declaration, even if its overrides were edited.
		if ( isReadOnly() ) {
			return null;
		}

		VariableSettingsSource overrides =
			getCompVarOverrideList().toVariableSettingsSource();


		// we should return a ComponentRefDecl is iff:
		// - this cref is different than the inherited one. 
        // - this is a local ComponentRefDecl.
		if ( ! isModified(overrides, getCurrent()) ) {
			return null;
		}

		return new ComponentRefDecl(
			mModifier, getName(), getInstallMode(),
			mLocalType, overrides, getCurrent());
	}


	private boolean isModified(VariableSettingsSource overrides, Component comp)
	{
		// If we're not from an inherited compRef, then by definition we've changed.
		if ( mIsLocalDecl ) {
			return true;
		}
		
		// Is the underlying component in this ResourceSelector the same as the
		// one we inherited by default?
		ComponentID compID = (comp == null) ? null : comp.getID();
		if ( ! ObjectUtil.equals(compID, mInheritedID) ) {  // no
			return true;
		}

		// Have any of the overrides been changed.
		return ( overrides.getVarNames().length > 0 );
	}


    /**
     * Convenience method to get a set of VarNames (Strings) from a component
     * and its parents that are used to compute the value of a container variable.
     * The variables implicitly overrided by the given ResourceSelector are not included.
     *
     * @param compID The component from where to find declarations containing
     *        container variables.
     * @param selectorToReset The resource selector used to reset the component id.
     *
     * @return A HashSet containing Strings of variable names.
     */
	public static HashSet getContainerVars(
			ComponentID compID, ResourceSelector selectorToReset)

		throws PersistenceManagerException, RPCException
	{
		// A linked set keeps first-seen order, so names from the most derived component come
		// before those of its bases.
		HashSet result = new LinkedHashSet();
		Component comp = compID.getByIDQuery().select();
		// this keeps track of which variables are overriden by each
		// component declaration.
		HashSet overriddenVars = computeOverrides(selectorToReset, comp);
		
		// Walks from the component up its base chain. overriddenVars is shared across levels and
		// is updated as each level is read.
		for ( Component cur = comp; cur != null; cur = cur.getBaseComponent() ) {
			addContainerVars(result, cur.getLocalVarList(), overriddenVars);
			addContainerVars(result, cur.getLocalInstallList());
			addContainerVars(result, cur.getLocalUninstallList());
			addContainerVars(result, cur.getLocalSnapshotList());
			addContainerVars(result, cur.getLocalControlList());
		}
		return result;
	}


	// for each var with an override value, adds it's name to result.
	private static HashSet computeOverrides(
		ResourceSelector resSel, Component comp)
	{
		HashSet result = new HashSet();
		if ( resSel != null ) {
			// Work on a copy, so building this throwaway list does not change the selector's own
			// override map.
			Hashtable overrideMap = (Hashtable)resSel.mOverrideMap.clone();
			VarDescriptorList overrideList =
				resSel.createOverrideList(comp, overrideMap, false);
			int size = overrideList.size();
			for ( int i = 0; i < overrideList.size(); ++i ) {
				VarDescriptor var = overrideList.getVar(i);
				if (    var.getDefaultValue() != null
					 || var.getOverrideValue() != null ) {
					// the user can preset the default/override values - we treat
					// these like overrides - we don't want to consider container vars
					// from their arguments.
					result.add(var.getName());
				}
			}
		}
		return result;
	}


	/**
	 * A variable's default is scanned only if no more derived level or selector override has
	 * replaced it.
	 */
	private static void addContainerVars(
		HashSet containerVarSet,
		VarDecl[] vars, HashSet overriddenVars)
	{
		for ( int i = 0; i < vars.length; ++i ) {
			String varName = vars[i].getName();
			if ( ! overriddenVars.contains(varName) ) {
				HashSet containerVars = getContainerVars(vars[i].getDefaultValue());
				if ( containerVars != null ) {
					containerVarSet.addAll(containerVars);
				}
			}
			if ( vars[i].getOverriddenVarDecl() == null ) {
				// reduce algorithm complexity by removing found overriden
				// vars from the set.  This reduces the number of checks made
				// in the above step.  For example, if the base component
				// declares var A, and the derived compnent overrides var A,
				//
				// for the base component, we need to check inline templates for
				// containerVars. This is because the derived component
				// may not override var A.
				//
				// for the derived component, we need not check for inline
				// templates, because we're sure that var A will override the one
				// defined in the base component, and the actual base var 
				// would not be used anywhere.
				//
				// there is an edge case where this doesnt work:
				//
				//      derivedDeclares:  var A = '<% B | lower %>'
				//      baseDeclares:     var B = 'pewter' ; var A = '<% B %>'
				//      baseUses:         var A
				//
				// in this case, an override value of var B won't be affect the var A
				// value if base component gets it's hands on it:
				//
				//      override var B = 'copper'
				//   => override var A as 'copper' (call baseA, value = 'copper')
				//   => derived var A = 'copper|lower'
				//   => baseA = pewter (because var A is used)
				//
				// the result being that the override value of var B did not affect
				// the derived var A value.
				//
				// while this edge case isn't common, we could handle it by passing a set
				// of overriden containerVars down to the inline templates we're passed.
				// This would be done for the base var declarations.
				//   
				overriddenVars.remove(varName);
			} else {
				// This declaration hides a base declaration of the same name, so that base default
				// is skipped at the next level.
				overriddenVars.add(varName);
			}
		}
	}


	private static void addContainerVars(HashSet result, CallScopeBlock[] blocks) {
		for ( int i = 0; i < blocks.length; ++i ) {
			addContainerVars(result, blocks[i].getParams());
			addContainerVars(result, blocks[i].getLocalVars());
		}
	}


	private static void addContainerVars(HashSet result, VariableSettingsSource vars) {
		String[] varNames = vars.getVarNames();
		for ( int i = 0; i < varNames.length; ++i ) {
			String varValue  = vars.getVarValue(varNames[i]);
			HashSet containerVars = getContainerVars(varValue);
			if ( containerVars != null ) {
				result.addAll(containerVars);
			}
		}
	}


	/**
	 * A null or unparseable value yields null, which callers treat as no container variables.
	 */
	private static HashSet getContainerVars(String varValue) {
		if ( varValue != null ) {
			try {
				ConfigTemplate template =
					CONFIG_PARSER.createNestedTemplate(varValue);
				return template.getPrimaryContainerVarNames();
			} catch ( ConfigGenException e ) {
				// the nested template could not be parsed
				return null;
			}
		}
		return null;
	}
	

	/**
	 * One parser is shared by all static calls. It is only used inside methods, so its position
	 * after them does not matter.
	 */
	private static final ConfigParser CONFIG_PARSER = new ConfigParser();
}
