package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSetQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSearch;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSet;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletBean;

import java.util.Vector;

/**
 * Form bean for one host set. Members are kept in three parallel vectors, where the same index in
 * each gives the type, ID and name of one member.
 */
public class HostSetsBean extends ServletBean {

    

    //Member types
    public static final String TYPE_HOST = "host";
    public static final String TYPE_HOSTSET = "host set";
    public static final String TYPE_HOSTSEARCH = "host search";

    //HostSetsBean basic fields
    private String mName = "";
    private String mDesc = "";

    //General fields
    private String mPluginName = null;  
    private String mPluginID = null;
    private boolean mWriteOnPlugin = true;
    private boolean mHasWriteOnHostSets = true;
    private String mID = "";
    private boolean mIsNew = false;
    private boolean mIsHidden = false;
    private String mMode = "";
    /**
     * The value stays -1 until createHostSet or loadSingleHostSet sets it.
     */
    private int mUpdateCount = -1;

    //Vectors for set members
    private Vector mMemberIDs = new Vector();      //'ID's of current hosts, hostsets, and hostsearches in the set.  String IDs, not *ID objects
    private Vector mMemberNames = new Vector();    //'Name's of current hosts, hostsets, and hostsearches in the set
    private Vector mMemberTypes = new Vector();    //'TYPE_HOST', 'TYPE_HOSTSET', or 'TYPE_HOSTSEARCH' for each member in the set

    //Arrays for popup menus
    private String[] mHostSetNames = new String[0];
    private String[] mHostSetIDs = new String[0];
    private String[] mHostSearchNames = new String[0];
    private String[] mHostSearchIDs = new String[0];

    //Temporary vars for new member selected in popup menu
    private String mNewMemberHostName = "";   //This is a name instead of ID for lookahead 'host' popup menu
    private String mNewMemberHostSetID = "";
    private String mNewMemberHostSearchID = "";

    //Arrays for lookahead roll-over info
    private String[] mCurrentHostNames = new String[0];  //Total list of all members in this hostset
    private String[] mCurrentlyHighlightedHosts = new String[0];

    //Host count info
    private int mRemoteAgentCount = 0;
    private int mLocalDistributorCount = 0;
    private int mPhysicalCount = 0;
    private int mVirtualCount = 0;
    

    //////////////////////////  Setters  //////////////////////////
    public void setName(String in) { mName = in; }
    public void setDescription(String in) { mDesc = in; }
    public void setPluginID(String id) { mPluginID = id; }
    public void setPluginName(String name) { mPluginName = name; }
    public void setWriteOnPlugin(boolean write) { mWriteOnPlugin = write; }
    public void setHasWriteOnHostSets(boolean write) { mHasWriteOnHostSets = write; }
    public void setID(String in) { mID = in; }
    public void setIsNew(boolean in) { mIsNew = in; }
    public void setIsHidden(boolean in) { mIsHidden = in; }
    public void setMode(String in) { mMode = in; }
    public void setUpdateCount(int in) { mUpdateCount = in; }
    /**
     * The caller's vector replaces the current one, and the caller must keep the three member
     * vectors the same length.
     */
    public void setMemberIDs(Vector in) { mMemberIDs = in; }
    public void setMemberNames(Vector in) { mMemberNames = in; }
    public void setMemberTypes(Vector in) { mMemberTypes = in; }
    public void setNewMemberHostName(String in) { mNewMemberHostName = in; }
    public void setNewMemberHostSetID(String in) { mNewMemberHostSetID = in; }
    public void setNewMemberHostSearchID(String in) { mNewMemberHostSearchID = in; }
    

    //////////////////////////  Getters  //////////////////////////
    public String getID() { 
        // A new host set has an empty mID, so the ID from the superclass is used instead.
        if (mID.equals("")) return super.getID();
        return mID; 
    }
    public String getName() { return mName; }
    public String getDescription() { return mDesc; }
    public String getPluginName() { return mPluginName; }
    public String getPluginID() { return mPluginID; }
    public boolean getWriteOnPlugin() { return mWriteOnPlugin; }
    public boolean getHasWriteOnHostSets() { return mHasWriteOnHostSets; }
    public boolean getIsNew() { return mIsNew; }
    public boolean getIsHidden() { return mIsHidden; }
    public String getMode() { return mMode; }
    public int getUpdateCount() { return mUpdateCount; }
    /**
     * The copy goes into a new String array, so any non-String element makes toArray throw
     * ArrayStoreException.
     */
    public String[] getMemberIDs() { return (String[])mMemberIDs.toArray(new String[0]); }
    public String[] getMemberNames() { return (String[])mMemberNames.toArray(new String[0]); }
    public String[] getMemberTypes() { return (String[])mMemberTypes.toArray(new String[0]); }
    public String[] getHostSearchNames() { return mHostSearchNames; }
    public String[] getHostSearchIDs() { return mHostSearchIDs; }
    public String[] getHostSetNames() { return mHostSetNames; }
    public String[] getHostSetIDs() { return mHostSetIDs; }

    //Temp var for new members in popup menu
    public String getNewHostValue() { return mNewMemberHostName; }
    public String getNewHostSetValue() { return mNewMemberHostSetID; }
    public String getNewHostSearchValue() { return mNewMemberHostSearchID; }

    //Arrays for lookahead roll-over info
    public String[] getCurrentHostNames() { return mCurrentHostNames; }
    public String[] getCurrentlyHighlightedHosts() { return mCurrentlyHighlightedHosts; }

    //Host counts
    public int getRemoteAgentCount() { return mRemoteAgentCount; }
    public int getLocalDistributorCount() { return mLocalDistributorCount; }
    public int getPhysicalCount() { return mPhysicalCount; }
    public int getVirtualCount() { return mVirtualCount; }

    

    //////////////////////////  Methods: Creating & Persisting  //////////////////////////
    /**
     * Gets arrays of all hostset and search names and IDs.
     * This is used for filling the popup menu before initialization.
     */
    public void loadHostSetsAndSearchesArrays() throws EllebexException {

        //Grab the hostsets
        HostSetsListBean setsList = new HostSetsListBean();
        setsList.loadAllHostSets();
        mHostSetNames = setsList.getNames();
        mHostSetIDs = setsList.getIDs();

        //Grab the searches
        HostSearchesListBean searchesList = new HostSearchesListBean();
        searchesList.loadAllHostSearches();
        mHostSearchNames = searchesList.getSearchNames();
        mHostSearchIDs = searchesList.getSearchIDs();
    }


    /**
     * Create a hostset with all default settings, given only its name and description.
     */
    public void createHostSet(String name, String description) {

        //Simple values
        mName = name;
        mDesc = description;
        // The empty ID marks the set as unsaved. The member vectors start empty and the plugin
        // fields are left as they are.
        mID = "";
        mMemberTypes = new Vector();
        mMemberIDs = new Vector();
        mMemberNames = new Vector();
        mIsNew = true;
        mIsHidden = false;
        mUpdateCount = 0;
    }

    
    /**
     * Load a specific hostset based on its ID.
     * hostsetID must be a string-representation of the hostsetID.
     */
    public void loadSingleHostSet(String inHostSetID) throws EllebexException {

        HostSet set = new HostSetID(inHostSetID).getByIDQuery().select();

        //Simple values
        mName = set.getName();
        mDesc = set.getDescription();
        PluginID pluginID = set.getPluginID();
        // The plugin fields are set only when the host set has a plugin. Otherwise they are
        // cleared.
        if (pluginID != null) {
            mPluginID = pluginID.toString();
            mPluginName =
                pluginID.getByIDQuery().selectSummaryView().getName();
        } else {
            mPluginID = null;
            mPluginName = null;
        }
        loadPermissionLookaheads(set);
        mID = set.getID().toString();
        mIsNew = false;
        mIsHidden = set.getVisibility().equals(Visibility.HIDDEN);
        mUpdateCount = set.getUpdateCount();

        //Members
        HostIDSet subHostIDs = set.getMemberHostIDSet();
        HostSetIDSet subHostSetIDs = set.getMemberHostSetIDSet();
        HostSearchIDSet subHostSearchIDs = set.getMemberHostSearchIDSet();

        // Fresh vectors are used so members from an earlier load do not remain. The order is all
        // hosts, then host sets, then searches, and indexes used later follow this order.
        mMemberTypes = new Vector();
        mMemberIDs = new Vector();
        mMemberNames = new Vector();

        SummaryHost[] hosts =
            subHostIDs.getByIDsQuery().selectSummaryView();
        for (int i = 0; i < hosts.length; i++) {
            mMemberTypes.add(TYPE_HOST);
            mMemberIDs.add(hosts[i].getID().toString());
            mMemberNames.add(hosts[i].getName());
        }

        SummaryHostSet[] hostSets =
            subHostSetIDs.getByIDsQuery().selectSummaryView();
        for (int i = 0; i < hostSets.length; i++) {
            mMemberTypes.add(TYPE_HOSTSET);
            mMemberIDs.add(hostSets[i].getID().toString());
            mMemberNames.add(hostSets[i].getName());
        }

        SummaryHostSearch[] hostSearchs =
            subHostSearchIDs.getByIDsQuery().selectSummaryView();
        for (int i = 0; i < hostSearchs.length; i++) {
            mMemberTypes.add(TYPE_HOSTSEARCH);
            mMemberIDs.add(hostSearchs[i].getID().toString());
            mMemberNames.add(hostSearchs[i].getName());
        }

        loadMemberHosts(set);
    }


    /**
     * Add one member of type/ID/name to the member vectors
     */
    public void addMember(String type, String id, String name) {
        // All three vectors are appended together so the index stays shared.
        mMemberTypes.add(type);
        mMemberIDs.add(id);
        mMemberNames.add(name);
    }


    /**
     * Removes one member by its written index
     * @param removeIdx Index of member to remove
     */
    public void removeMember(int removeIdx) {
        // The same index is removed from all three vectors to keep them aligned.
        mMemberIDs.remove(removeIdx);
        mMemberNames.remove(removeIdx);
        mMemberTypes.remove(removeIdx);
    }

    
    /**
     * Save this hostset.  Always persists all IDs in the Vector.
     */
    public void persist() throws EllebexException {

        HostSet set;
        if (mIsNew) {
            set = new HostSet();
        } else {
            // Existing sets are reloaded by mID, and every field the bean holds then overwrites
            // the loaded values, including the update count read at load time.
            set = new HostSetID(mID).getByIDQuery().select();
        }
        
        copySettingsIntoHostSet(set);
        set.save();
    }
    


    //////////////////////////  Methods: Info Display  //////////////////////////
    /**
     * Loads list of all hosts that are currently in the lookahead thought-balloon
     * @param index Which index within the member-hosts/search/set's hosts we're displaying
     * @see loadMemberHosts()
     */
    public void loadHighlightedMemberHosts(int index) throws EllebexException {

        // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside the member
        // list. Every type other than TYPE_HOSTSET is looked up as a host search.
        String type = (String)mMemberTypes.elementAt(index);
        String id = (String)mMemberIDs.elementAt(index);
        String name = (String)mMemberNames.elementAt(index);
                    
        SummaryHost[] hosts;
        if (type.equals(TYPE_HOSTSET)) {
            hosts = new HostSetID(id).getByIDQuery().select().getAllHostsQuery().selectSummaryView();
        } else { //TYPE_HOSTSEARCH
            hosts = new HostSearchID(id).getByIDQuery().select().getCriteria().getAllHostsQuery().selectSummaryView();
        }
        mCurrentlyHighlightedHosts = new String[hosts.length];
        for (int i = 0; i < hosts.length; i++) {
            mCurrentlyHighlightedHosts[i] = hosts[i].getName();
        }
    }


    /**
     * Loads the names and counts of all hosts that are currently in the lookahead thought-balloon
     */
    public void generateMemberHosts() throws EllebexException {
        // The host set is built from the bean's current state and never saved, so the names and
        // counts reflect edits that have not been persisted yet.
        HostSet set = new HostSet();
        copySettingsIntoHostSet(set);
        loadMemberHosts(set);
    }
    
    
    public static SummaryHostSet getSummaryHostSetByName(String name)
        throws EllebexException {

        return SingleHostSetQuery.byName(name).selectSummaryView();
    }
    
    public static SummaryHostSet getSummaryHostSetByID(String id)
        throws EllebexException {
        
        return getSummaryHostSetByID(new HostSetID(id));
    }
    
    public static SummaryHostSet getSummaryHostSetByID(
        HostSetID id) throws EllebexException {


        return id.getByIDQuery().selectSummaryView();
    }
    
    

    //////////////////////////  Methods: Private  //////////////////////////
    /**
     * Fetches and loads list of the names of all hosts in this host instance
     */
    private void loadMemberHosts(HostSet set) throws EllebexException {
        
        Host[] hosts = set.getAllHostsQuery().select();
        mCurrentHostNames = new String[hosts.length];
        // The counters are reset before counting, so reloading does not accumulate. A host can
        // count as both remote agent and local distributor. Physical plus virtual always equals
        // the host total. For example, 3 hosts with 1 virtual and 2 having an RA give virtual 1,
        // physical 2 and remote agents 2.
        mRemoteAgentCount = 0;
        mLocalDistributorCount = 0;
        mVirtualCount = 0;
        mPhysicalCount = 0;
        for (int i = 0; i < hosts.length; i++) {
            mCurrentHostNames[i] = hosts[i].getName();
            if (hosts[i].getAppRA() != null) mRemoteAgentCount++;
            if (hosts[i].getAppLD() != null) mLocalDistributorCount++;
            if (hosts[i].isVirtual()) mVirtualCount++; else mPhysicalCount++;
        }
    }

    
    /**
     * Copies this bean's properties into the given HostSet object
     */
    private void copySettingsIntoHostSet(HostSet set) {
        
        set.setSimpleName(mName);
        set.setDescription(mDesc);
        set.setVisibility(
            mIsHidden ? Visibility.HIDDEN : Visibility.VISIBLE);
        // This is the count the bean was given (0 for a new set, the stored value after a load),
        // not one read here.
        set.setUpdateCount(mUpdateCount);
        
        // Fresh ID sets replace the set's members entirely, so members removed from the vectors
        // are dropped on save.
        HostIDSet subHostIDs = new HostIDSet();
        HostSetIDSet subHostSetIDs = new HostSetIDSet();
        HostSearchIDSet subHostSearchIDs = new HostSearchIDSet();
        
        // The loop length comes from mMemberIDs, so mMemberTypes must be at least as long. Any
        // type other than TYPE_HOST or TYPE_HOSTSET is stored as a host search ID.
        for (int i=0 ; i<mMemberIDs.size() ; i++) {        
            if (mMemberTypes.elementAt(i).equals(TYPE_HOST)) {
                subHostIDs.add(
                    new HostID((String)mMemberIDs.elementAt(i)));
                    
            } else if (mMemberTypes.elementAt(i).equals(TYPE_HOSTSET)) {
                subHostSetIDs.add(
                    new HostSetID((String)mMemberIDs.elementAt(i)));
                    
            } else {
                subHostSearchIDs.add(
                    new HostSearchID((String)mMemberIDs.elementAt(i)));
            }
        }
        
        set.setMemberHostIDSet(subHostIDs); 
        set.setMemberHostSetIDSet(subHostSetIDs); 
        set.setMemberHostSearchIDSet(subHostSearchIDs);
    }

    /**
     * Fills in the permissionLookaheads in the bean, depending on the object
     * that we're passed.
     *
     * @param incomingBaseObj The object that we're checking write on.  
     */
    void loadPermissionLookaheads(HostSet incomingBaseObj)  {
        
        //Figure out lookaheads
        if (incomingBaseObj != null) {
            mWriteOnPlugin = PermissionChecker.hasWriteOnPlugin(incomingBaseObj);
        }
        mHasWriteOnHostSets = PermissionChecker.hasWriteOnHostSets();    
    }    
}
