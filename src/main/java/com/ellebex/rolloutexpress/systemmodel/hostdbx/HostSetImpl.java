package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.Link;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The core implementation of the Hostset object.
 *
 */
class HostSetImpl extends PersistentBean implements Cloneable {
    /**
     * Serializes the saving of HostSet objects.
     */
    static final Object LOCK = new Object();

    // -- Instance Creators --

    /**
     * Default constructor private just to be sure we don't have to worry about
     * anyone else creating an instance.
     */
    private HostSetImpl() {
    }

    /**
     * Creates a new host set with default values.
     *
     * @see  HostSet#create()
     */
    static HostSetImpl create() {
        HostSetImpl result = new HostSetImpl();
        // A new set starts with empty member sets and is marked loaded, so loadExternalDataMS
        // never queries link tables for a set that has not been saved.
        result.resetExternalData(true);
        return result;
    }

    /**
     * Creates a new host set owned by the given plugin.
     */
    static HostSetImpl create(PluginID pluginID)
            throws PersistenceManagerException, RPCException {
        HostSetImpl result = create();
        result.setPluginID(pluginID);
        // The plugin name is read here so that getName can build the qualified name without
        // querying the plugin again.
        result.setPluginName(
                pluginID.getByIDQuery().selectSummaryView().getName());
        return result;
    }

    // -- Identity --

    /**
     * Returns the ID of this host set.
     *
     * @see  HostSet#getID
     */
    HostSetID getID() {
        return (HostSetID) getObjectID();
    }

    /**
     * @see  HostSet#getVisibility
     */
    protected Visibility getVisibility() {
        return super.getVisibility();
    }

    /**
     * @see  HostSet#setVisibility
     */
    protected void setVisibility(Visibility v) {
        super.setVisibility(v);
    }

    // -- Name --

    /**
     * Returns the name of this host set.
     *
     * @see  HostSet#getName
     */
    String getName() {
        // Return pluginName.simpleName if it is a plugin, otherwise just
        // the name.
        if (getPluginID() != null) {
            // For a plugin-owned set the name is the plugin name, then Plugin.NAME_SEPARATOR, then
            // the simple name. Otherwise it is the simple name alone.
            return new StringBuffer()
                    .append(getPluginName())
                    .append(Plugin.NAME_SEPARATOR)
                    .append(getSimpleName())
                    .toString();
        }
        return getSimpleName();
    }

    /**
     * @see  #getName
     */
    private void setName(String name) {
        if (name == null) {
            throw new NullPointerException();
        }

        // If it is a name in the "pluginName.name" format then set both
        // the plugin and the simple name.
        int separatorIndex = name.indexOf(Plugin.NAME_SEPARATOR);
        // The split is made at the first separator only, so a name "a", separator, "b", separator,
        // "c" gives plugin name "a" and simple name "b", separator, "c". The plugin ID is not
        // changed here.
        if (separatorIndex != -1) {
            setPluginName(name.substring(0, separatorIndex));
            setSimpleName(name.substring(separatorIndex + 1));
        } else {
            setSimpleName(name);
        }
    }

    /**
     * Returns the name of this host set.
     *
     * @see  HostSet#getSimpleName
     */
    String getSimpleName() {
        return mSimpleName;
    }

    /**
     * @see  HostSet#setSimpleName
     */
    void setSimpleName(String simpleName) {
        if (simpleName == null) {
            throw new NullPointerException();
        }
        mSimpleName = simpleName;
    }

    /**
     * @see  #getName
     */
    private void setPluginName(String pluginName) {
        if (pluginName == null) {
            throw new NullPointerException();
        }
        mPluginName = pluginName;
    }

    /**
     * @see  #getName
     */
    private String getPluginName() {
        return mPluginName;
    }

    private String mSimpleName;

    /**
     * The name of this plugin or null if this hostset is not part of a plugin.
     */
    private String mPluginName;

    // -- Description --

    /**
     * Returns the description of this host set.
     *
     * @see  HostSet#getDescription
     */
    String getDescription() {
        return mDescription;
    }

    /**
     * @see  HostSet#setDescription
     */
    void setDescription(String desc) {
        if (desc == null) {
            throw new NullPointerException();
        }
        mDescription = desc;
    }

    /**
     * This defaults to an empty string, so a new set has a non-null description for validate.
     */
    private String mDescription = "";

    // -- Update count --

    /**
     * @see  HostSet#getUpdateCount
     */
    protected int getUpdateCount() {
        return super.getUpdateCount();
    }

    /**
     * @see  HostSet#setUpdateCount
     */
    protected void setUpdateCount(int updateCount) {
        super.setUpdateCount(updateCount);
    }

    // -- PluginID --

    /**
     * Returns the plugin id of this host set or null if this host set isn't
     * owned by a plugin.
     *
     * @see  HostSet#getPluginID
     */
    PluginID getPluginID() {
        return mPluginID;
    }

    /**
     * @see  HostSet#setPluginID
     */
    private void setPluginID(PluginID plugin) {
        mPluginID = plugin;
    }

    private PluginID mPluginID;

    // -- Support Status

    boolean getIsSupported() {
        return mIsSupported;
    }

    void setIsSupported(boolean isSupported) {
        mIsSupported = isSupported;
    }

    /**
     * New sets start as supported.
     */
    private boolean mIsSupported = true;

    // -- Copy views --

    private transient SummaryHostSet mSummaryView;

    /**
     * @see  HostSet#getSummaryView
     */
    SummaryHostSet getSummaryView() {
        // The view is built on first use and then reused. clone clears it so that a copy never
        // shares the original's view.
        if (mSummaryView == null) {
            mSummaryView = new SummaryHostSet(this);
        }
        return mSummaryView;
    }

    /**
     * @see  HostSet#getCompleteView
     */
    HostSet getCompleteViewMS()
            throws PersistenceManagerException {
        // Members are loaded first so that the HostSet copy sees the hosts, host searches and
        // child sets.
        loadExternalDataMS();
        return new HostSet(this);
    }

    // -- External data --

    private boolean mExternalDataLoaded = false;
    private HostIDSet mMemberHostIDSet;
    private HostSetIDSet mMemberHostSetIDSet;
    private HostSearchIDSet mMemberHostSearchIDSet;

    private boolean isExternalDataLoaded() {
        return mExternalDataLoaded;
    }

    /**
     * This replaces all three member sets with new empty ones. The loaded flag is only set when
     * isLoadComplete is true. With false, the flag keeps whatever value it had and is never
     * cleared.
     */
    private void resetExternalData(boolean isLoadComplete) {
        mMemberHostIDSet = new HostIDSet();
        mMemberHostSetIDSet = new HostSetIDSet();
        mMemberHostSearchIDSet = new HostSearchIDSet();
        if (isLoadComplete) {
            setExternalDataLoaded();
        }
    }

    private void setExternalDataLoaded() {
        mExternalDataLoaded = true;
    }

    private void loadExternalDataMS()
            throws PersistenceManagerException {
        if (isExternalDataLoaded()) {
            // Data is already loaded.
            return;
        }

        // A set with no ID has never been saved and can have no links, so it is treated as loaded
        // and empty.
        if (getID() != null) {
            Link[] hosts = HostSetToHostLinkTable.DEFAULT.getByParentID(
                    getID());
            Link[] hostSearches =
                    HostSetToHostSearchLinkTable.DEFAULT.getByParentID(
                    getID());
            Link[] hostSets =
                    HostSetToHostSetLinkTable.DEFAULT.getByParentID(
                    getID());

            // Three link queries are made for this one set. setExternalDataMS may return without
            // changes if another thread has finished loading first.
            setExternalDataMS(Arrays.asList(hosts), Arrays.asList(hostSearches),
                    Arrays.asList(hostSets));
        } else {
            resetExternalData(true);
        }
    }

    /**
     * This is the bulk form. Every element must be a HostSetImpl. Three queries are made for the
     * whole list, not three for each set.
     */
    static void loadExternalDataMS(List hostSets)
            throws PersistenceManagerException {
        int size = hostSets.size();
        if (size == 0) {
            return;
        }

        // Filter out all of the hostsets that have already been loaded.
        HostSetIDSet idSet = new HostSetIDSet();
        // This first pass collects only unloaded sets. An empty result means no query is needed.
        for (int i = 0; i < size; i++) {
            HostSetImpl hostSet = (HostSetImpl) hostSets.get(i);
            if (!hostSet.isExternalDataLoaded()) {
                idSet.add(hostSet.getID());
            }
        }

        if (idSet.isEmpty()) {
            return;
        }

        // Bulk load all the member data.
        HostSetID[] hostSetIDs = idSet.toIDArray();
        Map hostsMap =
                HostSetToHostLinkTable.DEFAULT.mapLinksByParentIDs(hostSetIDs);
        Map hostSearchesMap =
                HostSetToHostSearchLinkTable.DEFAULT.mapLinksByParentIDs(
                hostSetIDs);
        Map hostSetsMap =
                HostSetToHostSetLinkTable.DEFAULT.mapLinksByParentIDs(
                hostSetIDs);

        // The second pass checks the flag again. Each list comes from Map.get, so it is null when
        // a map has no entry for that ID.
        for (int i = 0; i < size; i++) {
            HostSetImpl hostSet = (HostSetImpl) hostSets.get(i);
            if (!hostSet.isExternalDataLoaded()) {
                List hostsList = (List) hostsMap.get(hostSet.getID());
                List hostSearchesList =
                        (List) hostSearchesMap.get(hostSet.getID());
                List hostSetsList = (List) hostSetsMap.get(hostSet.getID());
                hostSet.setExternalDataMS(hostsList, hostSearchesList,
                        hostSetsList);
            }
        }
    }

    /**
     * The check and the fill are done under this instance's lock, so two loaders cannot both fill
     * the sets.
     */
    private synchronized void setExternalDataMS(List hostList,
            List hostSearchList, List hostSetList) {
        if (isExternalDataLoaded()) {
            // The data was loaded by another thread while we were waiting for
            // the lock.
            return;
        }

        // false keeps the flag unset until all three sets are filled. The flag is set only on the
        // final line.
        resetExternalData(false);

        Link.addChildIDs(mMemberHostIDSet, hostList);
        Link.addChildIDs(mMemberHostSearchIDSet, hostSearchList);
        Link.addChildIDs(mMemberHostSetIDSet, hostSetList);

        setExternalDataLoaded();
    }

    HostIDSet getMemberHostIDSet() {
        // These getters and setters copy the sets, so outside code never holds a reference to the
        // internal member sets.
        return (HostIDSet) mMemberHostIDSet.clone();
    }

    void setMemberHostIDSet(HostIDSet set) {
        mMemberHostIDSet = (HostIDSet) set.clone();
    }

    HostSetIDSet getMemberHostSetIDSet() {
        return (HostSetIDSet) mMemberHostSetIDSet.clone();
    }

    void setMemberHostSetIDSet(HostSetIDSet set) {
        mMemberHostSetIDSet = (HostSetIDSet) set.clone();
    }

    HostSearchIDSet getMemberHostSearchIDSet() {
        return (HostSearchIDSet) mMemberHostSearchIDSet.clone();
    }

    void setMemberHostSearchIDSet(HostSearchIDSet set) {
        mMemberHostSearchIDSet = (HostSearchIDSet) set.clone();
    }

    /**
     * This method allows the caller to clear the hosts, host searches
     * and child host sets associated with this host set without
     * having to fill the member arrays in again.
     */
    void removeAll() {
        // This empties the member sets and marks them loaded, so a later load keeps them empty.
        resetExternalData(true);
    }

    // -- Queries --

    /**
     * @see  HostSet#getAllHostsQuery
     */
    MultiHostQuery getAllHostsQuery()
            throws PersistenceManagerException, RPCException {
        return MultiHostQuery.byMembers(this);
    }

    // -- Object --

    /**
     * @see  HostSet#clone()
     */
    protected Object clone() {
        try {
            // The copy is shallow, so the member ID sets are shared by reference with the copy.
            // The summary view is cleared so that the copy builds its own view.
            HostSetImpl result = (HostSetImpl) super.clone();
            result.mSummaryView = null;
            return result;
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so this path is not expected to run.
            throw new InternalError();
        }
    }

    /**
     * Returns a data clone of this object that is not owned by a plugin.
     *
     * @see  HostSet#getObjectDataClone
     */
    protected Object getObjectDataClone() {
        try {
            HostSetImpl result = (HostSetImpl) super.getObjectDataClone();
            // The copy has no owning plugin, so getName returns only the simple name for it.
            result.setPluginID(null);
            // The host set should be supported if you make it a custom plugin.
            result.setIsSupported(true);
            return result;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    // -- State

    /**
     * @see  HostSet#validate
     */
    void validate()
            throws HostDBException {
        HostSet.validateSimpleName(getSimpleName());
        HostSet.validateDescription(getDescription());
    }

    /**
     * @see HostSet#save
     */
    void save()
            throws HostDBException, PersistenceManagerException, RPCException {
        // Name and description are checked before the save goes out over RPC.
        validate();
        saveRPC(null);
    }

    /**
     * @see  com.ellebex.rolloutexpress.persist.PersistentBean#saveMS
     */
    protected void saveMS(PersistContext context)
            throws PersistenceManagerException {
        // One static lock serializes every host set save in this JVM. This keeps the cycle checks
        // and link resets of concurrent saves from interleaving.
        synchronized (LOCK) {
            transactMS(new Transaction() {
                        public Object execute()
                                throws PersistenceManagerException {
                            trSaveMS();
                            return null;
                        }
                    });
        }
    }

    /**
     * Persists all of the properties in this type.
     */
    private void trSaveMS()
            throws PersistenceManagerException {
        // Write permission is checked before anything is written.
        Plugin.checkWritePermissions(getSummaryView());

        HostSetID ID = getID();
        // The host ID array is taken once and used by both branches.
        HostID[] hosts = mMemberHostIDSet.toIDArray();

        if (ID != null) {
            // The row is locked before the cycle check and the link rewrite, so they see a stable
            // row.
            ID.lockForUpdateMS();

            // Must only perform the cycle check when updating an existing
            // host set. This allows circular references to be created during
            // the creation of a host set rather than
            // strictly hierarchical parent/child relationships.
            validateNoCycles(ID);

            // On update the links are rewritten before the bean itself is saved.
            resetLinksMS(ID, hosts, true);
            super.saveMS(null);
        } else {
            // On insert the bean is saved first because the ID is assigned by that save. The links
            // need that ID.
            super.saveMS(null);

            // Need to refetch the ID.
            ID = getID();
            resetLinksMS(ID, hosts, false);

            // Listeners are told only about newly created sets, not about updates.
            HostDBSubsystem.getInstance().getHostSetUpdateNotifier().
                    hostSetAdded(ID);
        }
    }

    /**
     * This fails when myID is reachable through this set's child sets, which would make the set
     * contain itself.
     */
    private void validateNoCycles(HostSetID myID)
            throws PersistenceManagerException {
        try {
            if (isDescendant(myID)) {
                throw HostDBException.hostSetCycle();
            }
        } catch (RPCException e) {
            throw HostDBException.unexpectedRPCException(e);
        }
    }

    private void resetLinksMS(HostSetID ID, HostID[] hosts, boolean isUpdate)
            throws PersistenceManagerException {
        // Update counts are raised before the link tables are rewritten. isUpdate is passed
        // unchanged to each call.
        HostSQLOps.DEFAULT.incrUpdateCountsByHostSet(ID, hosts, isUpdate);
        HostSetToHostLinkTable.DEFAULT.resetLinks(ID, hosts, isUpdate);
        HostSetToHostSearchLinkTable.DEFAULT.resetLinks(ID,
                mMemberHostSearchIDSet.toIDArray(), isUpdate);
        HostSetToHostSetLinkTable.DEFAULT.resetLinks(ID,
                mMemberHostSetIDSet.toIDArray(), isUpdate);
    }

    // -- Utility query methods --

    /**
     * @see  HostSet#contains
     */
    boolean contains(HostSearchIDSet set, HostID hostID)
            throws PersistenceManagerException, RPCException {
        // Check to see if this host set directly binds the Host.  If so we can
        // return immediately.
        if (mMemberHostIDSet.contains(hostID)) {
            // A direct host member ends the search without loading any child sets.
            return true;
        }

        // Get all of the child host sets to see if any of them contains the
        // host.  Turn on caching while we're at it to minimize future reads
        // to the db.
        MultiHostSetQuery q = mMemberHostSetIDSet.getByIDsQuery();
        q.setAddResultsToCache(true);
        HostSet[] childSets = q.select();
        // Each child recurses before this set's host searches are added. Every set that returns
        // false adds its own searches to the given set, so the caller evaluates all collected
        // searches together.
        for (int i = 0; i < childSets.length; i++) {
            if (childSets[i].getHostSet().contains(set, hostID)) {
                return true;
            }
        }

        // Give back the set of host searches that this HostSet references
        // so a decision can be made by the caller.
        set.addAll(mMemberHostSearchIDSet);

        return false;
    }

    /**
     * @see  HostSet#addIfContains
     */
    boolean addIfContains(HostSetIDSet set, Host host)
            throws PersistenceManagerException, RPCException {
        // Check each child to see if they contain the host.
        boolean isContained = false;
        MultiHostSetQuery q = mMemberHostSetIDSet.getByIDsQuery();
        q.setAddResultsToCache(true);
        HostSet[] childSets = q.select();
        for (int i = 0; i < childSets.length; i++) {
            // The loop does not stop at the first match. Every containing descendant gets the
            // chance to add its own ID to the set.
            if (childSets[i].getHostSet().addIfContains(set, host)) {
                isContained = true;
            }
        }

        // Now check this host set.
        if (!isContained && mMemberHostIDSet.contains(host.getID())) {
            isContained = true;
        }

        if (!isContained) {
            // Get the set of all host searches which this host set references
            // and apply those to the host.
            // Use a temporary variable so I can determine if the set is empty
            // without paying the cost of cloning.
            HostSearchIDSet searchSet = mMemberHostSearchIDSet;
            // The size check avoids a query when there are no searches. The field is read directly
            // so that no copy is made.
            if (searchSet.size() > 0) {
                MultiHostSearchQuery hsq = searchSet.getByIDsQuery();
                hsq.setAddResultsToCache(true);
                HostSearch[] searches = hsq.select();
                // The loop stops at the first matching search.
                for (int i = 0; !isContained && i < searches.length; i++) {
                    if (searches[i].getCriteria().matches(host)) {
                        isContained = true;
                    }
                }
            }
        }

        if (isContained) {
            // The set ends up holding this ID plus the ID of every descendant that contains the
            // host.
            set.add(getID());
        }

        return isContained;
    }

    /**
     * @see  HostSet#addIfContains
     */
    boolean addIfContains(HostSetIDSet set, HostSetID hostSetID)
            throws PersistenceManagerException, RPCException {
        // Check this host set and then each child to see if they are the
        // host set.
        boolean isContained = false;
        // getID must be non-null, so this is only valid for saved sets.
        if (getID().equals(hostSetID)) {
            isContained = true;
        }

        if (!isContained) {
            MultiHostSetQuery q = mMemberHostSetIDSet.getByIDsQuery();
            q.setAddResultsToCache(true);
            HostSet[] childSets = q.select();
            for (int i = 0; i < childSets.length; i++) {
                // Every child is visited so that each set on the path to hostSetID adds its ID.
                if (childSets[i].getHostSet().addIfContains(set, hostSetID)) {
                    isContained = true;
                }
            }
        }

        if (isContained) {
            set.add(getID());
        }

        return isContained;
    }

    /**
     * @see  HostSet#getAllMembers
     */
    void getAllMembers(HostIDSet hosts, HostSearchIDSet searches,
            HostSetIDSet hostSets)
            throws PersistenceManagerException, RPCException {
        // Add all our members to the appropriate sets.
        if (hosts != null) {
            // A null argument skips that kind of member, but child sets are still walked for the
            // other kinds.
            hosts.addAll(mMemberHostIDSet);
        }
        if (searches != null) {
            searches.addAll(mMemberHostSearchIDSet);
        }
        if (hostSets != null) {
            hostSets.addAll(mMemberHostSetIDSet);
        }

        // Dig down to each of our children to get their members too.
        MultiHostSetQuery q = mMemberHostSetIDSet.getByIDsQuery();
        q.setAddResultsToCache(true);
        HostSet[] sets = q.select();
        for (int i = 0; i < sets.length; i++) {
            sets[i].getHostSet().getAllMembers(hosts, searches, hostSets);
        }
    }

    /**
     * @see  HostSet#isDescendant
     */
    boolean isDescendant(HostSetID setID)
            throws PersistenceManagerException, RPCException {
        // Check each child to see if they are the host set.
        if (mMemberHostSetIDSet.contains(setID)) {
            // A direct child match avoids loading the child sets.
            return true;
        }
        MultiHostSetQuery q = mMemberHostSetIDSet.getByIDsQuery();
        q.setAddResultsToCache(true);
        HostSet[] childSets = q.select();
        for (int i = 0; i < childSets.length; i++) {
            if (childSets[i].getHostSet().isDescendant(setID)) {
                return true;
            }
        }

        return false;
    }

}
