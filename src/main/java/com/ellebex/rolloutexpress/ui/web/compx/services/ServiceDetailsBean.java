/*
 * Holds the fields of one system service reference for a details page. createService fills it
 * blank for a new service, and loadService fills it from the stored reference. resolveComponent
 * can refresh the component fields from mComponentID, and persist writes everything back. mIsNew
 * decides whether persist builds a new reference or reselects the stored one by mID. The component
 * folder, short name, version and install path are turned into an installed component reference on
 * save, and mUpdateCount is copied from the loaded reference back onto the saved one.
 */
package com.ellebex.rolloutexpress.ui.web.compx.services;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Comparator;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.logger.Logger;

/**
 * A bean for the page showing details of a system service ref.
 *
 */
public class ServiceDetailsBean extends ServletBean {

    // mode
    private String mMode = "";

    // ID of the system service ref
    private String mID = "";

    // System service ref information
    private String mName = "";
    private String mDescription = "";
    /**
     * Plugin name and ID stay null unless loadService finds a plugin on the reference;
     * createService does not reset them.
     */
    private String mPluginName = null;
    private String mPluginID = null;
    /**
     * Both write flags start true and are only changed by loadService, from the results of
     * PermissionChecker.
     */
    private boolean mWriteOnPlugin = true;
    private boolean mWriteOnSystemService = true;
    private String mComponentID = "";
    private String mComponentName = "";
    /**
     * Holds the component's path as a string, from either the installed ref or the summary
     * component; persist turns it back into a FolderID.
     */
    private String mComponentFolderID = "";
    private String mComponentVersion = "";
    private String mComponentInstallPath = "";
    /**
     * Read by persist: true creates a new reference, false reselects the one with mID.
     */
    private boolean mIsNew = false;
    /**
     * Taken from the stored reference in loadService and set back on it in persist before saving.
     */
    private int mUpdateCount = 0;

    ////////////////////////////////////////////////////////////////////
    //
    // Mutators
    //
    ////////////////////////////////////////////////////////////////////

    public void setMode(String inValue){
        mMode = inValue;
    }
    
    public void setIsNew(boolean inValue){
        mIsNew = inValue;
    }

    public void setName(String inValue){
        mName = inValue;
    }
    
    public void setDescription(String inValue){
        mDescription = inValue;
    }

    public void setComponentID(String inValue){
        mComponentID = inValue;
    }

    public void setComponentName(String inValue) {
        mComponentName = inValue;
    }

    public void setComponentFolderID(String inValue) {
        mComponentFolderID = inValue;
    }

    public void setComponentVersion(String inValue){
        mComponentVersion = inValue;
    }

    public void setComponentInstallPath(String inValue){
        mComponentInstallPath = inValue;
    }

    public void setUpdateCount(int inValue){
        mUpdateCount = inValue;
    }

    public void setID(String inValue) {
        mID = inValue;
    }

    ////////////////////////////////////////////////////////////////////
    //
    // Accessors
    //
    ////////////////////////////////////////////////////////////////////

    public String getID(){
        // Falls back to the base bean's ID while mID is empty, as it is after createService.
        if (!mID.equals(""))
            return mID;
        else
            return super.getID();
    }
    
    public String getMode(){
        return mMode;
    }

    public boolean getIsNew(){
        return mIsNew;
    }
    
    public String getName(){
        return mName;
    }

    public String getDescription(){
        return mDescription;
    }

    public String getPluginName(){
        return mPluginName;
    }

    public String getPluginID(){
        return mPluginID;
    }

    public boolean getWriteOnPlugin(){
        return mWriteOnPlugin;
    }

    public boolean getWriteOnSystemService() {
        return mWriteOnSystemService;
    }

    public String getComponentID(){
        return mComponentID;
    }
    
    public String getComponentName(){
        return mComponentName;
    }

    public String getComponentFolderID() {
        return mComponentFolderID;
    }

    public String getComponentVersion(){
        return mComponentVersion;
    }

    public String getComponentInstallPath(){
        return mComponentInstallPath;
    }

    public int getUpdateCount(){
        return mUpdateCount;
    }
    
    ////////////////////////////////////////////////////////////////////
    //
    // Other Methods
    //
    ////////////////////////////////////////////////////////////////////

    /**
     *  Initialize the bean with the information necessary to create
     *  a new service.<p>
     *
     *  The {@link #persist() persist method} should be called to actually
     *  save the data once these methods are called.
     *
     *  @param name  The name of the service.
     *  @param description the description of the service.
     */
    public void createService(String name, String description)
        throws EllebexException {

        mName = name;
        mDescription = description;
        // Clearing the component fields matters for persist: a new service with an empty component
        // name is saved without a component reference.
        mComponentID = "";
        mComponentName = "";
        mComponentFolderID = "";
        mComponentVersion = "";
        mComponentInstallPath = "";

        // createService leaves the plugin fields, write flags and update count as they were.
        mIsNew = true;
        // An empty ID makes getID fall back to the base bean ID until the service is saved.
        mID = "";
    }

    /**
     *  Retrieve an existing service into the bean.
     *
     *  @param id the id of the service to retrieve
     */
    public void loadService(String id)
        throws EllebexException {

        // retrieve the ref
        SystemServiceRefID ssrID = new SystemServiceRefID(id);
        // Loads the full reference, not a summary, since description, plugin and installed
        // component ref are all read from it.
        SystemServiceRef ssr = ssrID.getByIDQuery().select();

        // Keeps the passed ID so that persist can reselect this same reference when mIsNew is
        // false.
        mID = id;
        mIsNew = false;
        mName = ssr.getName();
        mDescription = ssr.getDescription();
        PluginID pluginID = ssr.getPluginID();
        // With no plugin, the plugin fields keep their earlier values, which are null on a fresh
        // bean.
        if (pluginID != null) {
            mPluginID = pluginID.toString();
            mPluginName = pluginID.getByIDQuery()
                                  .selectSummaryView().getName();
        }
        // Both write flags are recomputed from PermissionChecker on each load.
        mWriteOnPlugin = PermissionChecker.hasWriteOnPlugin(ssr);
        mWriteOnSystemService = PermissionChecker.hasWriteOnSystemService();
        // The reference stores an installed component ref rather than a component ID, so the ID
        // comes from querying for the component that the ref matches.
        InstalledComponentRef icr = ssr.getInstalledComponentRef();
        // look up the component ID through the ref
        mComponentID = SingleComponentQuery.
                           byRef(icr).selectSummaryView().
                               getID().toString();
        // The remaining component fields are copied from the installed ref itself, not from the
        // component found by the query.
        mComponentName = icr.getComponentFullName();
        mComponentFolderID = icr.getPath().toString();
        mComponentVersion = icr.getComponentVersion();
        mComponentInstallPath = icr.getInstallPath();
        // A null install path is replaced by an empty string, matching the field's default.
        if(null == mComponentInstallPath) {
            mComponentInstallPath = "";
        }
        // The update count is held until persist sets it back on the reference.
        mUpdateCount = ssr.getUpdateCount();
    }

    /**
     * Retrieves a component using the current component ID
     * and sets the appropriate fields.
     */
    public void resolveComponent() throws EllebexException {
        // Expects mComponentID to be set first; it overwrites the component name, folder and
        // version but leaves the install path unchanged.
        SummaryComponent sc = 
            new ComponentID(mComponentID).getByIDQuery().selectSummaryView();
        mComponentName = sc.getFullName();
        mComponentFolderID = sc.getPath().toString();
        mComponentVersion = sc.getVersionNumber().getAsString();
    }

    /**
     *  Persists a service to the db.
     */
    public void persist()
        throws EllebexException {

        // A new service gets a fresh reference; an existing one is reselected by mID, so
        // properties the bean does not set keep their stored values.
        SystemServiceRef ssr;
         
        // create the ref
        if (mIsNew)
            ssr = new SystemServiceRef();
        else {
            SystemServiceRefID ssrID = new SystemServiceRefID(mID);
            ssr = ssrID.getByIDQuery().select();
        }

        // fill in the stuff
        ssr.setSimpleName(mName);
        // Name and description are always written, whether the service is new or existing.
        ssr.setDescription(mDescription);
        InstalledComponentRef tempRef  = null;
        // The component ref is skipped only for a new service with an empty component name. For
        // example, createService followed by persist, with no setComponentName, saves no component
        // ref. An existing service always gets a ref rebuilt from the current fields.
        if (mIsNew && mComponentName.length() == 0) {
            // user chose to leave component ref unset
            if (Logger.isDebugEnabled(this))
                Logger.debug("comp ref unset", this);
        } else {
            if (Logger.isDebugEnabled(this))
                Logger.debug("Creating ref" + 
                             ": folderID: " + mComponentFolderID + 
                             " name: " + Util.fullNameToShortName(mComponentName) + 
                             " version: " + mComponentVersion +
                             " install path: " + mComponentInstallPath,
                    this);
            // The ref is built from the folder ID, the short form of the full component name, the
            // version with Comparator.EQUAL, and the install path.
            tempRef = 
                new InstalledComponentRef(
                    new FolderID(mComponentFolderID),
                    Util.fullNameToShortName(mComponentName),
                    mComponentVersion,
                    Comparator.EQUAL,
                    false,
                    mComponentInstallPath,
                    false);
            ssr.setInstalledComponentRef(tempRef);
        }
        // The update count read at load time is set back on the reference before saving.
        ssr.setUpdateCount(mUpdateCount);

        // Saves the reference, whether it was newly built or reselected.
        ssr.save();
    }
}
