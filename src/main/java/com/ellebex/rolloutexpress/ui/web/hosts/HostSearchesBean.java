package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppTypeCriteria;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AttributeCriteria;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AttributeCriteriaList;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.ComparisonType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearch;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchCriteria;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostTypeQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.PhysicalCriteria;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.regex.GlobPattern;

import java.util.Vector;

/**
 * This data object represents a HostSearch.
 */
public class HostSearchesBean extends ServletBean {
   

    /**
     * These are display labels. addCurrentComparison(String) maps exactly "Equals" to EQUALS and
     * every other string to CONTAINS.
     */
    public static final String COMPARISON_EQUALS =
        "Equals";

    public static final String COMPARISON_CONTAINS =
        "Contains";

    /**
     * Number of predefined Roxhost attributes.
     */
    private static final int numRoxhostAttributes = 8;


    private HostSearch              mHostSearch = null;
    /**
     * This stays empty until loadAllAttributes fills it.
     */
    private String[]                mPossibleAttributes = new String[0];

    // roxhost-only properties
    private final String[]          mRoxhostAttributeVariables =
                                        new String[numRoxhostAttributes];

    /**
     * This is empty until initializeAttributeConstants sets it to the first Roxhost attribute.
     * addNewQuery resets mNewAttribute to this value.
     */
    private String                  mDefaultAttributeName = "";

    // current query parameters (before adding to queries)
    // the Vector data types must line up one-to-one
    private Vector                  mCurrentAttributes =
                                        new Vector();
    private Vector                  mCurrentComparisons =
                                        new Vector();
    /**
     * These are ComparisonType objects paired by index with the labels in mCurrentComparisons.
     * Both addCurrentComparison overloads add to both vectors, so their sizes match.
     */
    private Vector                  mCurrentComparisonVals =
                                        new Vector();
    private Vector                  mCurrentValues =
                                        new Vector();

    // data members for the filter criteria that spans the entire top of
    // the page, plus new attribute
    private String                  mNewAttribute = "";
    /**
     * addNewQuery restores this default after each accepted line.
     */
    private String                  mNewComparison =
                                        COMPARISON_EQUALS;
    private String                  mNewValue = "";

    // current host names
    private String[]                mCurrentHostNames =
                                        new String[0];
    
    // current host type counts
    private int                     mRemoteAgentCount = 0;
    private int                     mLocalDistributorCount = 0;
    private int                     mPhysicalCount = 0;
    private int                     mVirtualCount = 0;
    
    // the mode is used to determine if we are in Browse mode or not
    private String                  mMode = "";
    
    private boolean                 mIsHidden = false;
    private boolean                 mIsNew = false;
    

    // the app filter criteria
    private boolean                 mContainsMasterServer = false;
    private boolean                 mContainsLocalDistributor = false;
    private boolean                 mContainsRemoteAgent = false;
    

    // the "virtual or physical" filter criteria
    private boolean                 mIsPhysical = true;
    /**
     * Physical and virtual hosts are both included by default, the same as in createHostSearch.
     */
    private boolean                 mIsVirtual = true;

    //popup flag
    private String                  mIsPopup = null;
    private String                  mWhich = "";
    private String                  mIsSingle = "false";
    
    // name/description/pluginID
    private String					mName = "";
    private String					mDescription = "";
    /**
     * These stay null unless a loaded search has a plugin.
     */
    private String					mPluginName = null;
    private String					mPluginID = null;
    /**
     * Both permissions read true until loadPermissionLookaheads runs.
     */
    private boolean					mWriteOnPlugin = true;
    private boolean					mHasWriteOnHostSearches = true;
    
    /**
     * This is copied from the loaded search and written back unchanged by persist.
     */
    private int                     mUpdateCount = 0;
    
    // host set limit from a plan (the 'filter =>' case) or when viewing
    // a host set's hosts.
    private boolean                 mLimitIsSubplan = false;
    private String                  mLimitPlanName = "";
    /**
     * An empty string means refreshCurrentHostNames applies no host set limit.
     */
    private String                  mLimitHostSetID = "";
    private String                  mLimitHostSetName = "";
    

    /**
     * Gets the host search.
     */
    public HostSearch getHostSearch() {
        return mHostSearch;
    }

    /**
     * Gets a String array of Length 0.
     */
    public String[] getNothing() {
        // Each call returns a new zero-length array.
        return new String[0];
    }

    /**
     * Gets the possible attribute names.
     */
    public String[] getPossibleAttributes() {
        return mPossibleAttributes;
    }

    /**
     * Gets the Roxhost attributes.
     */
    public String[] getRoxhostAttributeVariables() {
        return mRoxhostAttributeVariables;
    }

    /**
     * Gets current query attributes for the host search page.
     */
    public String[] getCurrentAttributes() {
        // Each call builds a new array, so changes to the returned array do not reach the bean.
        return (String[]) mCurrentAttributes.toArray(new String[0]);
    }

    /**
     * Gets current query comparison types for the host search page.
     */
    public String[] getCurrentComparisons() {
        return (String[]) mCurrentComparisons.toArray(new String[0]);
    }

    /**
     * Gets current query string values for the host search page.
     */
    public String[] getCurrentValues() {
        return (String[]) mCurrentValues.toArray(new String[0]);
    }

    /**
     * Gets the new attribute.
     */
    public String getNewAttribute() {
        return mNewAttribute;
    }

    /**
     * Gets the new comparison.
     */
    public String getNewComparison() {
        return mNewComparison;
    }

    /**
     * Gets the new value string.
     */
    public String getNewValue() {
        return mNewValue;
    }

    /**
     * Return the current host names.
     */
    public String[] getCurrentHostNames() {
        return mCurrentHostNames;
    }

    /**
     * Return the number of currently-selected hosts with Remote Agents.
     */
    public int getRemoteAgentCount() {
        return mRemoteAgentCount;
    }


    /**
     * Return the number of currently-selected hosts with Local Distributors.
     */
    public int getLocalDistributorCount() {
        return mLocalDistributorCount;
    }


    /**
     * Return the number of currently-selected physical hosts.
     */
    public int getPhysicalCount() {
        return mPhysicalCount;
    }


    /**
     * Return the number of currently-selected virtual hosts.
     */
    public int getVirtualCount() {
        return mVirtualCount;
    }


    /**
     * Get whether or not this host search contains Master Servers.
     */
    public boolean getContainsMasterServer() {
        return mContainsMasterServer;
    }

    
    /**
     * Get whether or not this host search contains Local
     * Distributors.
     */
    public boolean getContainsLocalDistributor() {
        return mContainsLocalDistributor;
    }

    
    /**
     * Get whether or not this host search contains Remote
     * Agents.
     */
    public boolean getContainsRemoteAgent() {
        return mContainsRemoteAgent;
    }

    
    /**
     * Get whether or not this host search contains Physical Hosts.
     */
    public boolean getIsPhysical() {
        return mIsPhysical;
    }

    
    /**
     * Get whether or not this host search contains Virtual Hosts.
     */
    public boolean getIsVirtual() {
        return mIsVirtual;
    }

    
    /**
     * Get the host search name.
     */
    public String getName() {
        return mName;
    }

    
    /**
     * Get the host search description.
     */
    public String getDescription() {
        return mDescription;
    }

    
    /**
     * Get the plugin name.
     */
    public String getPluginName() {
        return mPluginName;
    }

    
    /**
     * Get the plugin ID.
     */
    public String getPluginID() {
        return mPluginID;
    }

    
    /**
     * Get whether the user has write permission on the plugin.
     */
    public boolean getWriteOnPlugin() {
        return mWriteOnPlugin;
    }


    /**
     * Get whether the user has write permission on host searches.
     */
    public boolean getHasWriteOnHostSearches() {
        return mHasWriteOnHostSearches;
    }


    /**
     * Gets the page mode.
     */
    public String getMode() {
        return mMode;
    }

    /**
     * Retrieve hidden flag.
     */
    public boolean getIsHidden() {
        return mIsHidden;
    }
    /**
     * Retrieve new flag.
     */
    public boolean getIsNew() {
        return mIsNew;
    }
    
    /**
     * Retrieve popup flag.
     */
    public String getIsPopup() {
        return mIsPopup;
    }

    /**
     * Retrieve single flag.
     */
    public String getIsSingle() {
        return mIsSingle;
    }
    
   /**
     * Retrieves the whichPage value.
	 * @return String
     */
    public String getWhich() {
        return mWhich;
    }
    
    /**
     * Get update count.
     */
    public int getUpdateCount() {
        return mUpdateCount;
    }
    
    
    /**
     * Get limit-is-subplan flag
     */
    public boolean getLimitIsSubplan() {
        return mLimitIsSubplan;
    }
    
    
    /**
     * Get limit-plan name
     */
    public String getLimitPlanName() {
        return mLimitPlanName;
    }
    
    
    /**
     * Get limit-hostset id
     */
    public String getLimitHostSetID() {
        return mLimitHostSetID;
    }
    
    
    /**
     * Get limit-hostset name
     */
    public String getLimitHostSetName() {
        return mLimitHostSetName;
    }


    /**
     * Get all of the attribute names of the current search query.
     * This will return an array of Strings.
     */
    public String[] getCurrentAttributeLabels()
    {
        // The labels are the raw attribute names, the same content as getCurrentAttributes.
        // return the array of attribute labels
        return (String[]) mCurrentAttributes.toArray(new String[0]);
    }


    /**
     * Set the HostSearch.
     */
    public void setHostSearch(HostSearch inHostSearch) {
        mHostSearch = inHostSearch;
    }


    /**
     * Set whether or not this host search contains Master Servers.
     */
    public void setContainsMasterServer(boolean inContainsMasterServer) {
        mContainsMasterServer = inContainsMasterServer;
    }


    /**
     * Set whether or not this host search contains Local
     * Distributors.
     */
    public void setContainsLocalDistributor(
        boolean inContainsLocalDistributor)
    {
        mContainsLocalDistributor = inContainsLocalDistributor;
    }


    /**
     * Set whether or not this host search contains Remote
     * Agents.
     */
    public void setContainsRemoteAgent(
        boolean inContainsRemoteAgent)
    {
        mContainsRemoteAgent = inContainsRemoteAgent;
    }
    
    
    /**
     * Set whether or not this host search should contain
     * physical hosts.
     */
    public void setIsPhysical(
        boolean in)
    {
        mIsPhysical = in;
    }
    
    
    /**
     * Set whether or not this host search should contain
     * virtual hosts.
     */
    public void setIsVirtual(
        boolean in)
    {
        mIsVirtual = in;
    }


    /**
     * Set the current mode.
     */
    public void setMode(String inMode) {
        mMode = inMode;
    }


    /**
     * Set the name of the host search.
     */
    public void setName(String inName) {
        mName = inName;
    }


    /**
     * Set the description of the host search.
     */
    public void setDescription(String inDescription) {
        mDescription = inDescription;
    }


    /**
     * Set the plugin ID.
     */
    public void setPluginID(String id) {
        mPluginID = id;
    }


    /**
     * Set the plugin name.
     */
    public void setPluginName(String name) {
        mPluginName = name;
    }


    /**
     * Set whether the user has permission to modify the plugin.
     */
    public void setWriteOnPlugin(boolean write) {
        mWriteOnPlugin = write;
    }


    /**
     * Set whether the user has permission to modify the host searches.
     */
    public void setHasWriteOnHostSearches(boolean write) {
        mHasWriteOnHostSearches = write;
    }


    /**
     * Set the new attribute name for filter criteria.
     */
    public void setNewAttribute(String inNewAttribute) {
        mNewAttribute = inNewAttribute;
    }


    /**
     * Set the comparison type for filter criteria.
     */
    public void setNewComparison(String inNewComparison) {
        mNewComparison = inNewComparison;
    }


    /**
     * Set the new value for filter criteria.
     */
    public void setNewValue(String inNewValue) {
        mNewValue = inNewValue;
    }
    
    
    /**
     * Set the HostSearchID.
     */
    public void setID(String id) {
        // Only the ID is replaced here; mHostSearch is not reloaded.
        mObjectID = new HostSearchID(id);
    }

    /**
     * Set the hidden flag.
     */
    public void setIsHidden(boolean inIsHidden) {
        mIsHidden = inIsHidden;
    }

    
    /**
     * Set is new flag.
     */
    public void setIsNew(boolean inIsNew) {
        mIsNew = inIsNew;
    }
    
    /**
     * Set the popup flag.
     */
    public void setIsPopup(String inIsPopup) {
        mIsPopup = inIsPopup;
    }

    /**
     * Set the single flag.
     */
    public void setIsSingle(String inIsSingle) {
        mIsSingle = inIsSingle;
    }

    /**
     * Set the which flag.
     */
    public void setWhich(String inWhich) {
        mWhich = inWhich;
    }


	/**
	 * Set the update count.
	 */
	public void setUpdateCount(int inUpdateCount) {
        mUpdateCount = inUpdateCount;
	}
    
    
	/**
	 * Set the limit-is-subplan flag.
	 */
	public void setLimitIsSubplan(boolean in) {
        mLimitIsSubplan = in;
	}
    
    
	/**
	 * Set the limit-plan name.
	 */
	public void setLimitPlanName(String in) {
        mLimitPlanName = in;
	}
    
    
	/**
	 * Set the limit-host set ID.
	 */
	public void setLimitHostSetID(String in)
        throws EllebexException
    {
        // The ID is stored before the name lookup, so it is kept even when the host set cannot be
        // read.
        mLimitHostSetID = in;

        try {
            mLimitHostSetName = HostSetsBean
                .getSummaryHostSetByID(in).getName();
        }
        catch (EllebexException e) {
            // Ignore - the host set name is left as it was if the
            // host set cannot be read.
        }
	}
    
    
    /**
     * Load all attribute names from the MultiHostTypeQuery.
     */
    public void loadAllAttributes() throws EllebexException {    
        
        // set attribute names array
        initializeAttributeConstants();

        // first, load up the attribute names
        MultiHostTypeQuery              mhtq = MultiHostTypeQuery.all();
        // The possible attributes cover all host types. They are held apart from the fixed Roxhost
        // list filled above.
        mPossibleAttributes = mhtq.selectVarNames();
    }

    
    /**
     * Empty the current search query.
     */
    public void clearCurrent() {
        // All four vectors are cleared together so their indexes stay aligned.
        mCurrentAttributes.clear();
        mCurrentComparisons.clear();
        mCurrentComparisonVals.clear();
        mCurrentValues.clear();
    }
    
    
    /**
     * Add an attribute name into the current search query.
     */
    public void addCurrentAttribute(String inAttribute) {
        mCurrentAttributes.add(inAttribute);
    }


    /**
     * Add a comparison type (as a readable String) to the current search
     * query.
     */
    public void addCurrentComparison(String inComp) {
        // hold on to the String added, for compatibility with
        // contains-based forms
        mCurrentComparisons.add(inComp);

        // The match is exact and case-sensitive: "Contains", or any unknown label, becomes
        // CONTAINS. A null label throws NullPointerException.
        if (inComp.equals(COMPARISON_EQUALS)) {
            mCurrentComparisonVals.add(ComparisonType.EQUALS);
        }
        else {
            mCurrentComparisonVals.add(ComparisonType.CONTAINS);
        }
    }
    
    
    /**
     * Add a comparison type to the current search query.
     */
    public void addCurrentComparison(ComparisonType inComp) {
        mCurrentComparisonVals.add(inComp);

        // This is a reference comparison: any type other than EQUALS is labelled "Contains".
        if (inComp == ComparisonType.EQUALS)
            mCurrentComparisons.add(COMPARISON_EQUALS);
        else
            mCurrentComparisons.add(COMPARISON_CONTAINS);
    }


    /**
     * Add a value into the current search query.
     */
    public void addCurrentValue(String inVal) {
        // Call addCurrentAttribute, addCurrentComparison and addCurrentValue once each per
        // criterion, so all four vectors keep the same length.
        mCurrentValues.add(inVal);
    }

    /** populates the current host names.
     */
    // updates the current hosts in the member array based on the
    // filter criteria in the DB.
    public void refreshCurrentHostNames() throws EllebexException {

        MultiHostQuery mhq;
        Host[]         hosts;
    
        // The criteria come from the bean's current, possibly unsaved, state. Lines whose values
        // are invalid patterns are left out.
        HostSearchCriteria hsc = generateCriteria();

        // run query to build list
        mhq = hsc.getAllHostsQuery();

        // enable visibility filter if in hostset apply-criteria mode
        if(mIsPopup != null)
        {
            if(Logger.isDebugEnabled(this))
                Logger.debug("mIsPopup is set to "+mIsPopup+", enabling "
                    + "visibility filter",
                    this
                );
            // Any non-null popup value enables this filter, even the string "false".
            mhq.setVisibilityFilter(Visibility.VISIBLE);
        }
        
        // enable host set filter if necessary
        if(mLimitHostSetID != null && mLimitHostSetID.length() > 0)
            mhq.setHostSetFilter(new HostSetID(mLimitHostSetID));

        // The counts are reset after the select, so a failed query leaves the previous counts in
        // place. A repeated refresh never accumulates.
        hosts = mhq.select();
    
        // clear count values
        mRemoteAgentCount = 0;
        mLocalDistributorCount = 0;
        mVirtualCount = 0;
        mPhysicalCount = 0;
        
        // build Vector of host names
        Vector  hostNames = new Vector();
        // A host with both a Remote Agent and a Local Distributor counts toward both totals. Each
        // host lands in exactly one of virtual or physical. For example, 3 hosts with 2 virtual
        // give virtual 2 and physical 1.
        for (int i = 0; i < hosts.length; i++) {
            Host host = hosts[i];
            hostNames.add(host.getName());
            
            // check Remote Agent
            if (host.getAppRA() != null) {
                mRemoteAgentCount++;
            }
            
            // check Local Distributor
            if (host.getAppLD() != null) {
                mLocalDistributorCount++;
            }
            
            // check Virtual or Physical
            if (hosts[i].isVirtual()) {
                mVirtualCount++;
            }
            else {
                mPhysicalCount++;
            }
        }

        mCurrentHostNames = (String[]) hostNames.toArray(new String[0]);
    }


    /**
     * Loads in data for a saved HostSearch identified by hostSearch id
     * passed in as a string.
     */
    public void loadHostSearch(String inSearchID)
        throws EllebexException
    {
        // The object ID is set before the select, so it changes even if the select throws.
        mObjectID = new HostSearchID(inSearchID);
        mHostSearch = ((HostSearchID)mObjectID).getByIDQuery().select();

        mName = mHostSearch.getName();
        mDescription = mHostSearch.getDescription();
        PluginID   pluginID = mHostSearch.getPluginID();
        // Without a plugin, mPluginID and mPluginName are null, not an earlier search's values.
        mPluginID = null;
        mPluginName = null;
        if (pluginID != null) {
            mPluginID = pluginID.toString();
            mPluginName = pluginID.getByIDQuery()
                                  .selectSummaryView() 
                                  .getName();
        }
        // This must run after mHostSearch is set, because the plugin write check uses it.
        loadPermissionLookaheads();
        
        mIsHidden = mHostSearch.getVisibility().equals(Visibility.HIDDEN);

        mUpdateCount = mHostSearch.getUpdateCount();

        // load the criteria attributes, comparisons, and values
        HostSearchCriteria          hsc = mHostSearch.getCriteria();
        AttributeCriteriaList       atl = hsc.getAttributeCriteriaList();

        // The lists are emptied before refilling, so criteria from an earlier search do not
        // remain.
        clearCurrent();
        
        // get back the attribute criteria stored array
        for (int i = 0; i < atl.size(); i++) {
            AttributeCriteria ac = atl.getCriteria(i);
            addCurrentAttribute(ac.getAttributeName());
            addCurrentComparison(ac.getComparisonType());
            // The value is stored as the pattern's string form, which generateCriteria parses
            // again.
            addCurrentValue(ac.getValuePattern().toString());
        }
    
        // set the app filter conditions
        AppTypeCriteria             atc = hsc.getAppTypeCriteria();
        mContainsMasterServer = atc.getIncludeMS();
        mContainsLocalDistributor = atc.getIncludeLD();
        mContainsRemoteAgent = atc.getIncludeRA();

        // set the virtual/physical filter conditions
        PhysicalCriteria            pc = hsc.getPhysicalCriteria();
        mIsPhysical = pc.getIncludePhysical();
        mIsVirtual = pc.getIncludeVirtual();
    }

    
    /**
     * Adds a new query line to the current query criteria.
     */
    public boolean addNewQuery() {
        // A value that GlobPattern rejects adds nothing and returns false. The new-line inputs are
        // left as they are.
        GlobPattern globPattern = GlobPattern.create(mNewValue);
        if (globPattern == null) {
            return false;
        }
        addCurrentAttribute(mNewAttribute);
        // preserve the string; comes in handy for the contains case
        addCurrentComparison(mNewComparison);
        addCurrentValue(mNewValue);
        // set up for next round
        mNewAttribute = mDefaultAttributeName;
        mNewComparison = COMPARISON_EQUALS;
        mNewValue = "";
        return true;
    }


    /**
     * Removes a query line from the current query criteria.
     */
    public void removeQuery(int index) {
        // The same index is removed from all four vectors. An out-of-range index throws
        // ArrayIndexOutOfBoundsException on the first removal, before anything changes.
        mCurrentAttributes.remove(index);
        mCurrentComparisons.remove(index);
        mCurrentComparisonVals.remove(index);
        mCurrentValues.remove(index);
    }


    /**
     * Saves the host search built from the information in the bean.
     */
    public void persist() throws EllebexException {
        
        // Create a host search if necessary.
        if (mHostSearch == null) {
            // With no loaded search, a new one is created, and saving it stores a new object.
            mHostSearch = new HostSearch();
        }
        
        // Set the name and description
        mHostSearch.setSimpleName(mName);
        mHostSearch.setDescription(mDescription);
        
        // Set the visibility
        if (mIsHidden) {
            mHostSearch.setVisibility(Visibility.HIDDEN);
        }
        else {
            mHostSearch.setVisibility(Visibility.VISIBLE);
        }
        
        // Set the update count.
        mHostSearch.setUpdateCount(mUpdateCount);

        // Set the criteria.
        mHostSearch.setCriteria(generateCriteria());

        // And save the search.
        mHostSearch.save();
    }

    /**
     * This only resets the bean's fields and does not save. The app filters end up all false and
     * physical and virtual both true. The attribute criteria lists are not touched.
     */
    public void createHostSearch(String name, String desc) 
        throws EllebexException
    {
        // Set the name and description and criteria.
        mName = name;
        mDescription = desc;

        // Set the criteria.
        mContainsMasterServer = false;
        mContainsLocalDistributor = false;
        mContainsRemoteAgent = false;
        mIsPhysical = true;
        mIsVirtual = true;
    }

    private void initializeAttributeConstants() {
        // The order matters, because index 0 becomes the default attribute. The array size comes
        // from numRoxhostAttributes, so adding an entry means raising that constant.
        mRoxhostAttributeVariables[0] = "sys.hostName";
        mRoxhostAttributeVariables[1] = "sys.description";
        mRoxhostAttributeVariables[2] = "sys.hostType";
        mRoxhostAttributeVariables[3] = "sys.ipAddress";
        mRoxhostAttributeVariables[4] = "sys.parent";
        mRoxhostAttributeVariables[5] = "sys.OS";
        mRoxhostAttributeVariables[6] = "sys.OSVersion";
        mRoxhostAttributeVariables[7] = "sys.OSArch";

        mDefaultAttributeName = mRoxhostAttributeVariables[0];

        mNewAttribute = mDefaultAttributeName;
    }
    
    
    /**
     * Generates a HostSearchCriteria based upon the current bean info.
     */
    private HostSearchCriteria generateCriteria()
        throws EllebexException
    {
        HostSearchCriteria hsc = new HostSearchCriteria();

        // Set the host name criteria
        AttributeCriteriaList acl = new AttributeCriteriaList();
        String name;
        ComparisonType comparisonType;
        String value;
        
        // The loop bound comes from the comparison values, which relies on all four vectors having
        // the same length.
        for (int i = 0; i < mCurrentComparisonVals.size(); i++) {
            name = (String) mCurrentAttributes.elementAt(i);
            comparisonType =
                (ComparisonType)mCurrentComparisonVals.elementAt(i);
            value = (String) mCurrentValues.elementAt(i);
            GlobPattern globPattern = GlobPattern.create(value);
            // An invalid pattern is dropped from the built criteria but stays in the bean's lists.
            if (globPattern != null) {
                // Watch out for cases where comparison pattern was
                // improperly entered by user.
                acl.add(AttributeCriteria.create(name, 
                    comparisonType, globPattern));
            }
        }

        hsc.setAttributeCriteriaList(acl);

        // Set the appCriteria.
        AppTypeCriteria atc = new AppTypeCriteria();
        atc.setIncludeMS(mContainsMasterServer);
        atc.setIncludeLD(mContainsLocalDistributor);
        atc.setIncludeRA(mContainsRemoteAgent);
        atc.setIncludeNone(false);  // never let this be set true
        hsc.setAppTypeCriteria(atc);

        // Set the physical/virtual criteria
        PhysicalCriteria pc = new PhysicalCriteria();
        pc.setIncludePhysical(mIsPhysical);
        pc.setIncludeVirtual(mIsVirtual);
        hsc.setPhysicalCriteria(pc);

        return hsc;
    }


    /**
     * The plugin write flag is refreshed only when a search is loaded; otherwise it keeps its
     * previous value.
     */
    void loadPermissionLookaheads() {
        if (mHostSearch != null) {
            mWriteOnPlugin = PermissionChecker.hasWriteOnPlugin(mHostSearch);
        }
        mHasWriteOnHostSearches = PermissionChecker.hasWriteOnHostSearches();
    }
}
