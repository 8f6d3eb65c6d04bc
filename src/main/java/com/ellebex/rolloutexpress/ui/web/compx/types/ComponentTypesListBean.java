package com.ellebex.rolloutexpress.ui.web.compx.types;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.hierarchies.compexport.ComponentExportServices;
import com.ellebex.rolloutexpress.hierarchies.compexport.SourceInfo;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.VersionRange;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefOrder;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiComponentTypeRefQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemService;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.ui.web.ApplicationResources;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;
import com.ellebex.util.regex.GlobPattern;
import com.sun.n1.sps.plugin.browse.BrowserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

/**
 * This class is used to hold and manipulate the data that will be used to
 * show a list of Component Types in jsp pages.  An extensive API is included
 * for preparing database queries and passing users' input.
 */
public class ComponentTypesListBean extends ServletListBean {

    public static final ComponentExportServices sComponentExportServices =
    ComponentExportServices.INSTANCE;

    /** The string used to identify components that don't have a type. */
    public static final String UNTYPED_COMPONENT_TYPE_NAME = "untyped";

	/** The string used to identify any component type **/
	public static final String ANY_COMPONENT_TYPE =  ApplicationResources.getMessage("componentTypes.any.name");

    /** The container component type. */
    public static final String DEFAULT_COMPONENT_TYPE =
        "system#container";

    /** The file component type. */
    public static final String FILE_COMPONENT_TYPE =
        "system#file";

    /** The directory component type. */
    public static final String DIRECTORY_COMPONENT_TYPE =
        "system#directory";

    /** The system service component type. */
    public static final String SYSTEM_SERVICE_COMPONENT_TYPE =
        SystemService.TYPE_NAME;

    /** The default sort order for this list. */
    private static final ComponentTypeRefOrder DEFAULT_SORT_ORDER =
        ComponentTypeRefOrder.BY_NAME_ASC;

    /** The groups that should be hidden from the user in the default list. */
    public static final String[] HIDDEN_GROUPS = {"hidden"};

	/**
	 * Appended to the labels of types that have browsers, but none registered under their own
	 * name.
	 */
	private static final String FILTER_ONLY_LABEL = " *";

    //
    // the arrays that hold all of our data
    //

    /* of type {@link String}. */
    private String[] mComponentTypeIDs = new String[0];

    /* of type {@link String}. */
    private String[] mComponentTypeNames = new String[0];

    /* of type {@link String}. */
    private String[] mComponentTypeGroupNames = new String[0];

    /* of type {@link String}. */
    private String[] mComponentTypeOrderNames = new String[0];

    /* of type {@link String}. */
    private String[] mComponentTypeIndentLevels = new String[0];

    /* of type {@link String}. */
    private String[] mComponentTypeDescriptions = new String[0];

    /* of type {@link String}. */
    private String[] mComponentIDs = new String[0];

    /* of type {@link String}. */
    private String[] mComponentNames = new String[0];

    /* of type {@link String}. */
    private String[] mComponentVersions = new String[0];

	/** the fully assembled labels ready to be used in a drop down list */
	private String[] mComponentTypeLabels = new String[0];

	/** Family masks for each component type */
	private String[] mComponentTypeFamilies = new String[0];

	/** include untyped in the component type list? */
	private boolean mIncludeUntyped = true;


    //
    // find and filter fields
    //

    /** String to filter component refs by. */
    private String mFindComponentRef = "";

    /** String to filter groups by. */
    private String mFindGroup = "";

    /** String to filter orders by. */
    private String mFindOrder = "";

    /** Identifier for find version range filter. */
    private String mFindVersionNumber = "";

    //
    // permissions
    //

    /** if the user can write component types */
    private boolean mWriteOnComponentType = true;

    //
    // other member vars
    //

    /** A variable to manage the checkboxes used for this list. */
    private MultiCheckbox mMultiCheckbox = new MultiCheckbox("bulk", new String[0]);

    public String[] getComponentTypeNames() {
        return mComponentTypeNames;
    }
    public String[] getComponentTypeIDs() {
        return mComponentTypeIDs;
    }
    public String[] getComponentTypeGroupNames() {
        return mComponentTypeGroupNames;
    }
    public String[] getComponentTypeOrderNames() {
        return mComponentTypeOrderNames;
    }
    public String[] getComponentTypeIndentLevels() {
        return mComponentTypeIndentLevels;
    }
    public String[] getComponentTypeDescriptions() {
        return mComponentTypeDescriptions;
    }
    public String[] getComponentIDs() {
        return mComponentIDs;
    }
    public String[] getComponentNames() {
        return mComponentNames;
    }
    public String[] getComponentVersions() {
        return mComponentVersions;
    }
	public String[] getComponentTypeLabels() {
		return mComponentTypeLabels;
	}
	public String[] getComponentTypeFamilies() {
		return mComponentTypeFamilies;
	}

    public String getFindComponentRef() {
        return mFindComponentRef;
    }

    public String getFindGroup() {
        return mFindGroup;
    }

    public String getFindOrder() {
        return mFindOrder;
    }

    public String getFindVersionNumber() {
        return mFindVersionNumber;
    }

    public void setFindComponentRef(String inFindComponentRef) {
        mFindComponentRef = inFindComponentRef;
    }

    public void setFindGroup(String inFindGroup) {
        mFindGroup = inFindGroup;
    }

    public void setFindOrder(String inFindOrder) {
        mFindOrder = inFindOrder;
    }

    public void setFindVersionNumber(String inFindVersionNumber) {
        mFindVersionNumber = inFindVersionNumber;
    }

    public MultiCheckbox getMultiCheckbox() {
        return mMultiCheckbox;
    }

    public boolean getWriteOnComponentType() {
        return mWriteOnComponentType;
    }

    @Override
	public void generateList() throws EllebexException {
        MultiComponentTypeRefQuery query = MultiComponentTypeRefQuery.all();
        prepQuery(query, getSortOrderByName(getSortName()));
        generateOutputArrays(query.select());
    }

    /**
     * Generates any output information (data for multi-checkbox, etc) that is
     * needed for outputting based on the type refs passed in.
     */
    private void generateOutputArrays(ComponentTypeRef[] types)
        throws EllebexException {
        // All nine arrays get this length and share indices. Zero types gives empty arrays and a
        // checkbox with no values.
        int numTypes = types.length;

        mComponentTypeIDs = new String[numTypes];
        mComponentTypeNames = new String[numTypes];
        mComponentTypeGroupNames = new String[numTypes];
        mComponentTypeOrderNames = new String[numTypes];
        mComponentTypeIndentLevels = new String[numTypes];
        mComponentTypeDescriptions = new String[numTypes];

        mComponentIDs = new String[numTypes];
        mComponentNames = new String[numTypes];
        mComponentVersions = new String[numTypes];

        for(int i = 0; i < numTypes; i++) {
            ComponentTypeRef componentType = types[i];
            mComponentTypeIDs[i] = componentType.getID().toString();
            mComponentTypeNames[i] = componentType.getName();
            mComponentTypeGroupNames[i] = componentType.getGroup();
            mComponentTypeOrderNames[i] = componentType.getOrder();
            mComponentTypeIndentLevels[i] =
                Integer.toString(componentType.getIndentLevel());
            mComponentTypeDescriptions[i] = componentType.getDescription();

            // Runs one extra query per type to fetch its component summary. These component arrays
            // stay index-aligned with the type arrays.
            SummaryComponent sc =
                SingleComponentQuery.byRef(
                    componentType.getComponentRef())
                        .selectSummaryView();

            mComponentIDs[i] = sc.getID().toString();
            mComponentNames[i] = sc.getFullName();
            mComponentVersions[i] =
                sc.getVersionNumber().getAsString();
        }

        // Rebuilt after every generation so the checkbox values are exactly the IDs of the rows
        // now listed.
        mMultiCheckbox = new MultiCheckbox("bulk", mComponentTypeIDs);

        // Permission is re-read on every generation rather than fixed at construction.
        mWriteOnComponentType = PermissionChecker.hasWriteOnComponentType();
    }


    /**
     *    This method loads an array of component types names into this
     * list.  It is currently used to dynamically populate select menus
     * with options derived from the database.  The list that is populated
     * includes the untyped option by default.
     *
     * The label contains "*" if the component type is only filter-browsable.
     */
    public void loadComponentTypes() throws EllebexException {
        MultiComponentTypeRefQuery mctrq =
            MultiComponentTypeRefQuery.all();

		// Same query setup in every loader: hidden groups are dropped, and sorting by plugin order
		// keeps each plugin's types together, which the helper's per-plugin group grouping depends
		// on.
		mctrq.setNotInGroupsFilter(HIDDEN_GROUPS);

		mctrq.setObjectOrder(ComponentTypeRefOrder.BY_PLUGIN_ORDER_ASC);

        ComponentTypeRef[] types = mctrq.select();

		loadComponentTypesHelper(types, false);
    }

	public void loadComponentTypesWithGroups() throws EllebexException {
        MultiComponentTypeRefQuery mctrq =
            MultiComponentTypeRefQuery.all();

		mctrq.setNotInGroupsFilter(HIDDEN_GROUPS);

		mctrq.setObjectOrder(ComponentTypeRefOrder.BY_PLUGIN_ORDER_ASC);

        ComponentTypeRef[] types = mctrq.select();

		loadComponentTypesHelper(types, true);
	}

    /**
     *    This method loads an array of component types names into this
     * list.  It is currently used to dynamically populate select menus
     * with options derived from the database.
     */
    public void loadComponentTypes(HostSetID platformID)
    throws EllebexException {
        // Same as the unrestricted load, but limited to types for the given platform. The untyped
        // option is still added unless a filtering load turned it off.
        MultiComponentTypeRefQuery mctrq =
            MultiComponentTypeRefQuery.byPlatform(platformID);

		mctrq.setNotInGroupsFilter(HIDDEN_GROUPS);

        mctrq.setObjectOrder(ComponentTypeRefOrder.BY_PLUGIN_ORDER_ASC);

		ComponentTypeRef[] types = mctrq.select();

		loadComponentTypesHelper(types, false);
    }

    /**
     *    Loads component types into this list. If filterNonBrowseables is
	 * set, types that cannot be browsed directly are left out, and so is
	 * the untyped option.
     */
    public void loadDirectlyBrowseableComponentTypes( boolean filterNonBrowseables)
    throws EllebexException {
        MultiComponentTypeRefQuery mctrq = MultiComponentTypeRefQuery.all();

		mctrq.setNotInGroupsFilter(HIDDEN_GROUPS);

        mctrq.setObjectOrder(ComponentTypeRefOrder.BY_PLUGIN_ORDER_ASC);

        ComponentTypeRef[] types = mctrq.select();

		ArrayList typeList = new ArrayList(Arrays.asList(types));

		if (filterNonBrowseables) {
			// Iterates the original array and removes from the copy, so removals never shift the
			// indices being walked. The remove call matches by equals and drops only the first
			// match.
			for (int i=0; i<types.length; i++) {
				String typeName = types[i].getName();

				// remove any non directly browsable types
				if (!isDirectlyBrowsableComponentType(typeName)) {
					typeList.remove(types[i]);
				}
			}
			// A filtered load also leaves out the untyped option.
			mIncludeUntyped = false;
		}

		types = (ComponentTypeRef[])typeList.toArray(new ComponentTypeRef[0]);

		loadComponentTypesHelper(types, false);
    }

	/*
	 *  creates a family type based on the presence of a component type and group
	 *  and the presence of a group
	 */
	private void loadComponentTypesHelper(ComponentTypeRef[] types,  boolean withGroups) {
		int numTypes = types.length;

		mComponentTypeNames = new String[numTypes];
		PluginID lastSeenPlugin = null;
		HashSet hs = new HashSet();
		String group = null;
		Vector typeNames = new Vector();
		Vector typeLabels = new Vector();
		Vector typeFamilies = new Vector();

		// Rows come out in input order, so the plugin-order sort from the callers keeps a plugin's
		// types together. The group set is reset only when the plugin ID changes, so a group that
		// returns after another plugin gets a second blank row. Example with groups shown: plugin
		// A, group g1 {t1, t2}, group g2 {t3} gives names "", g1, t1, t2, "", g2, t3, then "",
		// untyped, with families 1,2,3,3,1,2,3,1,0.
		for(int i = 0; i < numTypes; i++) {
			ComponentTypeRef type = types[i];
			// A null plugin after another null plugin counts as the same plugin. The first entry
			// needs no reset because the set starts empty.
			if ((type.getPluginID() != null && !type.getPluginID().equals(lastSeenPlugin)) ||
				(type.getPluginID() == null && lastSeenPlugin != null)) {
				// this is a new plugin entry, so reset everything
				lastSeenPlugin = type.getPluginID();
				hs.clear();
			}

			group = type.getGroup();
			if (!hs.contains(group)) {
				// this is a new group, so add the blank line and group, if neccessary
				typeNames.add("");
				typeLabels.add("");
				typeFamilies.add("" + Family.SPACE);
				hs.add(group);

				// A blank group gets only the spacer row, never a group heading.
				if (withGroups &&
					!"".equals(type.getGroup().trim())) {
					typeNames.add(type.getGroup());
					typeLabels.add(type.getGroup());
					typeFamilies.add("" + Family.GROUP);
				}
			}

			// now add the new entry in the group
			typeNames.add(type.getName());
			typeLabels.add(returnLabel(type));
			typeFamilies.add("" + Family.TYPE);
		}
		
		// Nothing in this class sets this flag back to true, so once a filtering load has run on
		// this bean, later loads also leave out untyped. With empty input and the flag set, the
		// result is just the two rows "" and "untyped".
		if ( mIncludeUntyped ) {
			typeNames.add("");
			typeLabels.add("");
			typeFamilies.add("" + Family.SPACE);
			
			typeNames.add( UNTYPED_COMPONENT_TYPE_NAME );
			typeLabels.add( UNTYPED_COMPONENT_TYPE_NAME );
			typeFamilies.add( "" + Family.UNTYPED );
		}

		// Names, labels and families are index-aligned, each with one entry per row. The names
		// array now includes spacer and group rows, so it no longer lines up with the ID arrays
		// filled by the list generation.
		mComponentTypeNames = new String[typeNames.size()];
		typeNames.toArray(mComponentTypeNames);
		
		mComponentTypeLabels = new String[typeLabels.size()];
		typeLabels.toArray(mComponentTypeLabels);
		
		mComponentTypeFamilies = new String[typeFamilies.size()];
		typeFamilies.toArray(mComponentTypeFamilies);
	}

	private String returnLabel(ComponentTypeRef ctr) {
		StringBuffer sb = new StringBuffer("");
		// Each indent level adds two non-breaking spaces, so level 2 gives four before the name.
		// Labels therefore hold HTML entities and must reach the page unescaped.
		for (int i=0; i<ctr.getIndentLevel(); i++) {
			sb.append("&nbsp;&nbsp;");
		}
		
		String compType = ctr.getName();

		// Example: a type with browsers whose first browser belongs to another type gets the label
		// "name *".
		if (isBrowsableComponentType(compType) && !isDirectlyBrowsableComponentType(compType)) {
			compType += FILTER_ONLY_LABEL;
		}

		sb.append(compType);

		return sb.toString();
	}

    /**
     * Takes a String that is the name of a Component Types (coming from
     * user input or a database) that might be null and converts it into
     * a normalized format.  In particular, it changes the null name to
     * be {@link #UNTYPED_COMPONENT_TYPE_NAME}.
     */
    public static String normalizeName(String compTypeName){
        // Only null is mapped. Empty or blank names pass through unchanged.
        if(compTypeName == null) return UNTYPED_COMPONENT_TYPE_NAME;
        return compTypeName;
    }

    /**
     * Takes a ComponentType that might be null and returns a normalized
     * String form of the name.  In particular, if the object is null
     * or is the ROOT object it returns {@link #UNTYPED_COMPONENT_TYPE_NAME}.
     * Otherwise it returns the name of the actual type.
     */
    public static String normalizeName(ComponentType compType){
        // Both null and the root type map to "untyped".
        if((compType == null) || (compType.equals(ComponentType.ROOT))) {
            return UNTYPED_COMPONENT_TYPE_NAME;
        }
        return compType.getTypeName();
    }

    /**
     * This will query the SPS and tell us if there are any browsers
     * available for the specified component type.
     */
    public static boolean isBrowsableComponentType(String componentTypeName){
        boolean returnVal = false;
        try {
            BrowserInfo[] bia =
                sComponentExportServices.getAvailableBrowsers(componentTypeName);
            if((bia != null) && (bia.length > 0)) {
                returnVal = true;
            }
        }catch(EllebexException e){
        }

        return returnVal;
    }

	/**
	 * Returns true if this component type can be browsed directly
	 *
	 */
	private static boolean isDirectlyBrowsableComponentType(String componentTypeName) {
        boolean returnVal = false;
        try {
            BrowserInfo[] bia =
                sComponentExportServices.getAvailableBrowsers(componentTypeName);
            // Only the first browser returned is checked. The type is direct only if that browser
            // is registered under exactly this name.
            if( (bia != null) &&
				(bia.length > 0) &&
				(bia[0].getComponentType().equals(componentTypeName)) ) {
                returnVal = true;
            }
        } catch(EllebexException e) {
        }

        return returnVal;
	}

	/**
	 * Returns true if the SourceInfo contains checkin current data and there
	 * exists any capability to do a checkin current for this component type.
	 */
	public static boolean hasCheckinCurrentCapability(String componentTypeName, SourceInfo si) {
		boolean returnVal = false;

		// Untyped and null names never qualify, whatever the source info holds.
		if ((SourceInfo.containsCheckinCurrentData(si)) &&
				(componentTypeName != null) &&
				(!componentTypeName.equals(UNTYPED_COMPONENT_TYPE_NAME))) {
			try {
				BrowserInfo[] bia =
					sComponentExportServices.getAvailableBrowsers(componentTypeName);

				// always return true if there are any browsers at all
				if ((bia != null) && (bia.length > 0)) {
					returnVal = true;
				}
			} catch (EllebexException cee) {
			} 
		}

		return returnVal;
	}

	/**
	 * Returns true is there exists any capability to do a create new version for
	 * this component type.
	 */
	public static boolean hasCreateNewVersionCapability(String componentTypeName) {
		boolean returnVal = false;

		if ((componentTypeName != null) &&
				 (!componentTypeName.equals(UNTYPED_COMPONENT_TYPE_NAME))) {
			try {
				BrowserInfo[] bia =
					sComponentExportServices.getAvailableBrowsers(componentTypeName);

				// always return true if there are any appropriate browsers at all
				if (bia != null) {
					// Unlike the direct-browse check, this accepts a matching browser at any
					// position, not just the first.
					for (int i=0; i < bia.length; i++) {
						if (componentTypeName.equals(bia[i].getComponentType())) {
							returnVal = true;
							break;
						}
					}
				}
			} catch (EllebexException re) { 
			} 
		}

		return returnVal;
	}

    // inherit javadoc
    @Override
	public ObjectOrder getDefaultSortOrder() {
        return DEFAULT_SORT_ORDER;
    }

    // inherit javadoc
	protected ObjectOrder getSortOrderByName(String sortName) {
        return getSortOrderByName(ComponentTypeRefOrder.FACTORY, sortName);
    }

    // inherit javadoc
    @Override
	protected void loadAdditionalFindFilters(MultiObjectQuery query)
        throws EllebexException {
        // Assumes the query is a component type ref query, otherwise the cast throws.
        MultiComponentTypeRefQuery mcq =
            (MultiComponentTypeRefQuery)query;

        // An empty string means no filter. Each text filter matches anywhere in the value, so
        // "web" becomes the glob "*web*".
        if (!getFindName().equals("")) {
            mcq.setNameFilter(
                GlobPattern.create("*" + getFindName() + "*"));
        }

        if (!getFindDescription().equals("")) {
            mcq.setDescriptionFilter(
                GlobPattern.create("*" + getFindDescription() + "*"));
        }

        if (!mFindGroup.equals("")) {
            mcq.setGroupFilter(
                GlobPattern.create("*" + mFindGroup + "*"));
        }

        if (!mFindOrder.equals("")) {
            mcq.setOrderFilter(
                GlobPattern.create("*" + mFindOrder + "*"));
        }

        // component ref filters
        if (!mFindComponentRef.equals("")) {
            mcq.setComponentRefFullNameFilter(
                GlobPattern.create("*" + mFindComponentRef + "*"));
        }

        // Empty means no version filter. Otherwise the entered text is turned into a version range
        // on the referenced component.
        if (!mFindVersionNumber.equals("")) {
            VersionRange range =
                ServletListBean.constructVersionRangeForFilter(
                    mFindVersionNumber);
            mcq.setComponentRefVersionFilter(range);
        }
    }
}
