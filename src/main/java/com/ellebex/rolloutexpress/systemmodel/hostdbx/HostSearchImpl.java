package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Omnibus implementation class for HostSearch and SummaryHostSearch.
 */
class HostSearchImpl extends PersistentBean implements Cloneable {

    //////////////////////////////////////////////////////////////////////
    // Creation
    //////////////////////////////////////////////////////////////////////

    // instances are made only through create()
    private HostSearchImpl() {}

    /**
     * Create a "native" host search.
     */
    static HostSearchImpl create() {
        // A new search has no stored criteria, so this installs an empty attribute criteria list
        // and marks it loaded. loadExternalDataMS() therefore never queries for it.
        HostSearchImpl result = new HostSearchImpl();
        result.resetExternalData(true);
        // The four app-type flags start from a default AppTypeCriteria. The physical and virtual
        // flags are not set here and keep their field defaults.
        result.setAppTypeCriteria(new AppTypeCriteria());
        return result;
    }

    /**
     * Create a host search associated with a plug-in.
     */
    static HostSearchImpl create(PluginID pluginID)
            throws PersistenceManagerException, RPCException {
        HostSearchImpl result = create();
        result.setPluginID(pluginID);
        // The plug-in name comes from a summary lookup by ID, so this factory can throw the
        // persistence and RPC exceptions it declares. getName() uses the name as a prefix.
        result.setPluginName(pluginID.getByIDQuery().selectSummaryView().getName());
        return result;
    }


    //////////////////////////////////////////////////////////////////////
    // Properties
    //////////////////////////////////////////////////////////////////////


    HostSearchID getID() {
        return (HostSearchID) getObjectID();
    }

    /**
     * Get the visibility.
     * Overridden so that classes in this package can call it.
     */
    protected Visibility getVisibility() {
        return super.getVisibility();
    }

    /**
     * Set the visibility.
     * Overridden so that classes in this package can call it.
     */
    protected void setVisibility(Visibility v) {
        super.setVisibility(v);
    }

    //////////////////////////////////////////////////////////////////////
    // Simple Name
    //////////////////////////////////////////////////////////////////////

    /**
     * Get the complete name.
     */
    String getName() {
        // The plug-in name is added only when there is a plug-in ID. For example, plug-in name P
        // and simple name S give P, then Plugin.NAME_SEPARATOR, then S.
        if (getPluginID() != null) {
            return (new StringBuffer())
                .append(getPluginName())
                .append(Plugin.NAME_SEPARATOR)
                .append(getSimpleName())
                .toString();
        } else {
            return getSimpleName();
        }
    }

    /**
     * Set the name.
     *
     * @exception   NullPointerException
     * if the "name" parameter is null.<br>
     */
    private void setName(String name) {
        if (name == null)
            throw new NullPointerException();

        // split the name into its parts
        int separatorIndex = name.indexOf(Plugin.NAME_SEPARATOR);
        if (separatorIndex != -1) {
            // The split is at the first separator only, so any later separators stay in the simple
            // name.
            setPluginName(name.substring(0, separatorIndex));
            setSimpleName(name.substring(separatorIndex + 1));
        } else {
            // With no separator the plug-in name is left as it was.
            setSimpleName(name);
        }
    }

    private String mSimpleName;

    String getSimpleName() {
        return mSimpleName;
    }

    /**
     * @exception   NullPointerException
     * if the "simpleName" parameter is null.<br>
     */
    void setSimpleName(String simpleName) {
        if (simpleName == null)
            throw new NullPointerException();
        mSimpleName = simpleName;
    }

    //////////////////////////////////////////////////////////////////////
    // Plugin Name
    //////////////////////////////////////////////////////////////////////

    private String mPluginName;

    private void setPluginName(String pluginName) {
        if (pluginName == null)
            throw new NullPointerException();
        mPluginName = pluginName;
    }


    private String getPluginName() {
        return mPluginName;
    }

    //////////////////////////////////////////////////////////////////////
    // Description
    //////////////////////////////////////////////////////////////////////

    private String mDescription = "";

    String getDescription() {
        return mDescription;
    }

    /**
     * @exception   NullPointerException
     * if the "desc" parameter is null.<br>
     */
    void setDescription(String desc) {
        if (desc == null)
            throw new NullPointerException();

        mDescription = desc;
    }

    protected int getUpdateCount() {
        return super.getUpdateCount();
    }

    protected void setUpdateCount(int updateCount) {
        super.setUpdateCount(updateCount);
    }


    //////////////////////////////////////////////////////////////////////
    // References to other objects
    //////////////////////////////////////////////////////////////////////

    private PluginID mPluginID;

    /**
     * Get the Plugin associated with this HostSearch.
     */
    PluginID getPluginID() {
        return mPluginID;
    }

    private void setPluginID(PluginID plugin) {
        mPluginID = plugin;
    }

    //////////////////////////////////////////////////////////////////////
    // Multi-format views
    //////////////////////////////////////////////////////////////////////

    /**
     * Summary view.
     */
    private transient SummaryHostSearch mSummaryView;

    /**
     * Returns the local "summary view" version of this object.
     * The view is created on first use and cached.
     */
    SummaryHostSearch getSummaryView() {
        // The cached view refers to this instance, which is why clone() drops it from the copy.
        if (mSummaryView == null)
            mSummaryView = new SummaryHostSearch(this);
        return mSummaryView;
    }

    /**
     * Returns a "complete view" version of the current object.
     * If there is external data for this search,
     * it will be loaded into the complete object.
     */
    HostSearch getCompleteViewMS() throws PersistenceManagerException {
        // Criteria are loaded before the view is built so that the complete view carries them.
        loadExternalDataMS();
        return new HostSearch(this);
    }


    //////////////////////////////////////////////////////////////////////
    // External data
    //////////////////////////////////////////////////////////////////////

    private boolean mExternalDataLoaded = false;

    private boolean isExternalDataLoaded() {
        return mExternalDataLoaded;
    }

    private void resetExternalData(boolean isLoadComplete) {
        // This always replaces the list with a new empty one. The loaded flag is only ever set,
        // never cleared.
        mAttrCriteriaList = new AttributeCriteriaList();

        if (isLoadComplete)
            setExternalDataLoaded();
    }

    private void setExternalDataLoaded() {
        mExternalDataLoaded = true;
    }

    /**
     * @mutates     this
     */
    private void loadExternalDataMS()
            throws PersistenceManagerException {
        // Once loaded, criteria are never re-read for this instance.
        if (isExternalDataLoaded())
            return;

        // A search with no ID has never been saved, so there is nothing to fetch.
        if (getID() != null) {
            // in the database --- check for external data
            AttributeCriteriaList attrCriteriaList =
                    new AttributeCriteriaList();

            // always load all the criteria
            AttributeCriteriaTable[] criteriaTs =
                    AttributeCriteriaTable.ALL_DEFAULTS;
            // Each default criteria table is queried separately. Results are appended in the table
            // order of ALL_DEFAULTS.
            for (int i = 0; i < criteriaTs.length; i++) {
                AttributeCriteria[] criteria = criteriaTs[i].getByHostSearch(
                        getID());
                attrCriteriaList.addAll(Arrays.asList(criteria));
            }

            // If another thread finished loading first, this call is ignored.
            setExternalDataMS(attrCriteriaList);
        } else {
            // not in the database --- no external data to retrieve
            resetExternalData(true);
        }
    }

    /**
     * Load external data for a list of host searches in one shot.
     *
     * @param hostSearches  the host searches to load criteria for
     *
     * @mutates     hostSearches[i]
     */
    static void loadExternalDataMS(List hostSearches)
            throws PersistenceManagerException {
        // This is the batch form: one query per criteria table covers every unloaded search,
        // instead of one query per search.
        int size = hostSearches.size();
        if (size == 0)  // easiest case
            return;
        // add each search to a collection, and set up an
        // empty criteria list for it
        HostSearchIDSet idSet = new HostSearchIDSet();
        HashMap criteriaMap = new HashMap();
        for (int i = 0; i < size; i++) {
            HostSearchImpl hostSearch =
                    (HostSearchImpl) hostSearches.get(i);
            // Searches that are already loaded are left alone and get no map entry.
            if (hostSearch.isExternalDataLoaded())
                continue;
            idSet.add(hostSearch.getID());
            // A repeated ID only replaces the empty list. Both instances later receive the same
            // collected list, which setExternalDataMS copies into each one's own list.
            criteriaMap.put(hostSearch.getID(), new AttributeCriteriaList());
        }

        // Every search in the list was already loaded.
        if (idSet.isEmpty())    // another easy case
            return;

        // load criteria for all of the hostSearches at once, then
        // break them up and assign
        HostSearchID[] hostSearches2;
        hostSearches2 = idSet.toIDArray();

        // always load all the criteria
        AttributeCriteriaTable[] criteriaTs =
                AttributeCriteriaTable.ALL_DEFAULTS;
        for (int j = 0; j < criteriaTs.length; j++) {
            addCriteriaForHostSearches(hostSearches2, criteriaTs[j], criteriaMap);
        }

        // all done; now assign the criteria
        for (int i = 0; i < size; i++) {
            HostSearchImpl hostSearch =
                    (HostSearchImpl) hostSearches.get(i);
            // This is the same skip as the first pass, so only searches that received a map entry
            // are assigned.
            if (hostSearch.isExternalDataLoaded())
                continue;
            HostSearchID id = hostSearch.getID();
            AttributeCriteriaList criteriaList =
                    (AttributeCriteriaList) criteriaMap.get(id);
            hostSearch.setExternalDataMS(criteriaList);
        }
    }
    
    /**
     * Split up criteria fetched for a list of host searches.
     *
     * @param hostSearches  the IDs of the host searches to load criteria for
     */
    private static void addCriteriaForHostSearches(
        HostSearchID[] hostSearches,
        AttributeCriteriaTable criteriaT,
        HashMap criteriaMap)
            throws PersistenceManagerException {
        AttributeCriteria[] criteria =
                criteriaT.getByHostSearches(hostSearches);
        for (int i = 0; i < criteria.length; i++) {
            // This relies on getByHostSearches returning only criteria for the requested IDs. A
            // criterion for any other ID would find no list here and fail with
            // NullPointerException at the add.
            HostSearchID id = criteria[i].getHostSearchID();
            AttributeCriteriaList criteriaList =
                    (AttributeCriteriaList) criteriaMap.get(id);
            criteriaList.add(criteria[i]);
        }
    }

    /**
     * @mutates     this
     */
    private synchronized void setExternalDataMS(
            AttributeCriteriaList criteriaList) {
        // check for thread safety
        if (isExternalDataLoaded())
            return;

        // The list is emptied without marking it loaded, so the flag is set only after the
        // criteria are in place. The check, fill and flag all run under this object's lock, so
        // concurrent loads install criteria once and the first one wins.
        resetExternalData(false);

        // The elements are copied into this object's own list; the caller's list is not kept.
        mAttrCriteriaList.addAll(criteriaList);

        setExternalDataLoaded();
    }


    //////////////////////////////////////////////////////////////////////
    // Criteria
    //////////////////////////////////////////////////////////////////////


    /**
     * List of attribute criteria.
     */
    private AttributeCriteriaList mAttrCriteriaList;

    HostSearchCriteria getCriteria() {
        // The app-type and physical parts are fresh objects, but the attribute list is the live
        // one. Changes to it affect this search.
        return new HostSearchCriteria(
                getAppTypeCriteria(),
                getPhysicalCriteria(),
                mAttrCriteriaList);
    }

    /**
     * The attribute criteria list is stored without copying.
     */
    void setCriteria(HostSearchCriteria criteria) {
        // The flag values are copied out; the criteria objects themselves are not kept.
        setAppTypeCriteria(criteria.getAppTypeCriteria());
        setPhysicalCriteria(criteria.getPhysicalCriteria());

        mAttrCriteriaList = criteria.getAttributeCriteriaList();
    }

    private void setAppTypeCriteria(AppTypeCriteria c) {
        setIncludeMS(c.getIncludeMS());
        setIncludeLD(c.getIncludeLD());
        setIncludeRA(c.getIncludeRA());
        setIncludeNone(c.getIncludeNone());
    }

    private AppTypeCriteria getAppTypeCriteria() {
        // A new object is built on each call, so changing it does not affect this search.
        AppTypeCriteria result = new AppTypeCriteria();
        result.setIncludeMS(getIncludeMS());
        result.setIncludeLD(getIncludeLD());
        result.setIncludeRA(getIncludeRA());
        result.setIncludeNone(getIncludeNone());
        return result;
    }


    private boolean mIncludeMS;

    private boolean getIncludeMS() {
        return mIncludeMS;
    }

    private void setIncludeMS(boolean includeMS) {
        mIncludeMS = includeMS;
    }

    private boolean mIncludeLD;

    private boolean getIncludeLD() {
        return mIncludeLD;
    }

    private void setIncludeLD(boolean includeLD) {
        mIncludeLD = includeLD;
    }

    private boolean mIncludeRA;

    private boolean getIncludeRA() {
        return mIncludeRA;
    }

    private void setIncludeRA(boolean includeRA) {
        mIncludeRA = includeRA;
    }

    private boolean mIncludeNone;

    private boolean getIncludeNone() {
        return mIncludeNone;
    }

    private void setIncludeNone(boolean includeNone) {
        mIncludeNone = includeNone;
    }

    private void setPhysicalCriteria(PhysicalCriteria c) {
        setIncludePhysical(c.getIncludePhysical());
        setIncludeVirtual(c.getIncludeVirtual());
    }

    private PhysicalCriteria getPhysicalCriteria() {
        PhysicalCriteria result = new PhysicalCriteria();
        result.setIncludePhysical(getIncludePhysical());
        result.setIncludeVirtual(getIncludeVirtual());
        return result;
    }


    private boolean mIncludePhysical;

    private boolean getIncludePhysical() {
        return mIncludePhysical;
    }

    private void setIncludePhysical(boolean includePhysical) {
        mIncludePhysical = includePhysical;
    }

    private boolean mIncludeVirtual;

    private boolean getIncludeVirtual() {
        return mIncludeVirtual;
    }

    private void setIncludeVirtual(boolean includeVirtual) {
        mIncludeVirtual = includeVirtual;
    }


    //////////////////////////////////////////////////////////////////////
    // Cloning
    //////////////////////////////////////////////////////////////////////

    /**
     * Return a shallow clone of this object without the cached summary view.
     */
    protected Object clone() {
        try {
            HostSearchImpl result;
            result = (HostSearchImpl) super.clone();
            // any cached views point at the original,
            // so throw theirs out
            result.mSummaryView = null;
            return result;
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so this branch is not expected to run.
            throw new InternalError();
        }
    }


    //////////////////////////////////////////////////////////////////////
    // Overridden PersistentBean methods
    //////////////////////////////////////////////////////////////////////


    /**
     * Same as the inherited getObjectDataClone(), except that the
     * plug-in ID of the copy is set to null.
     */
    protected Object getObjectDataClone() {
        try {
            HostSearchImpl result;
            result = (HostSearchImpl) super.getObjectDataClone();
            // Without a plug-in ID, the copy's getName() returns only the simple name.
            result.setPluginID(null);
            return result;
        } catch(CloneNotSupportedException e) {
            throw new InternalError();
        }
    }


    //////////////////////////////////////////////////////////////////////
    // Save & Delete
    //////////////////////////////////////////////////////////////////////


    void validate() throws HostDBException {
        // validate for persistence
        HostSearch.validateSimpleName(getSimpleName());
        HostSearch.validateDescription(getDescription());
        HostSearch.validateCriteria(getCriteria());
    }


    void save()
            throws HostDBException, PersistenceManagerException,
                RPCException  {
        // Validate the values before saving them.
        validate();
        // Values are validated before anything is sent for saving.
        saveRPC(null);
    }

    protected void saveMS(PersistContext context)
            throws PersistenceManagerException {
        // All steps of trSaveMS run inside the single Transaction handed to transactMS.
        transactMS(
                new Transaction() {
                    public Object execute()
                            throws PersistenceManagerException {
                        trSaveMS();
                        return null;
                    }
                });
    }

    private void trSaveMS()
            throws PersistenceManagerException {
        // double check for update permissions
        Plugin.checkWritePermissions(getSummaryView());

        HostSearchID ID = getID();
        // An update locks the existing record, deletes all stored criteria and writes the current
        // list before saving the bean itself.
        if (ID != null) {
            // this is an update; remove existing external data
            ID.lockForUpdateMS();
            // remove all external data
            ID.removeAttributeCriteriaMS();
            // save new external data
            saveAttributeCriteriaMS(ID);
            // now save ourself
            super.saveMS(null);
        } else {
            // save myself first (this creates the ID), *then* save
            // the external data
            super.saveMS(null);
            ID = getID();
            saveAttributeCriteriaMS(ID);
        }
    }

    private void saveAttributeCriteriaMS(HostSearchID id)
            throws PersistenceManagerException {
        mAttrCriteriaList.saveMS(id);
    }
}
