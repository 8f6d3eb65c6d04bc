package com.ellebex.rolloutexpress.ui.web.compx.types;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.logger.Logger;

/**
 * This is the bean used when a Component Type is to be created, viewed,
 * or edited.
 *
 */
public class ComponentTypeDetailsBean extends ServletBean {
    //
    //  members
    //

    
    //  Component type attributes.
    private String mMode = "";
    private String mID = "";
    private String mName = "";
    private String mGroup = "";
    private String mOrder = "";
    /**
     * Defaults to "0" so that persist's parseInt succeeds for a new type whose indent level was
     * never set.
     */
    private String mIndentLevel = "0";
    private String mDescription = "";
    /**
     * Plugin fields stay null unless loadComponentType finds a plugin ID, so pages must accept
     * null here.
     */
    private String mPluginName = null;
    private String mPluginID = null;
    /**
     * Both write flags default to true and are recomputed only in loadComponentType. A newly
     * created type therefore keeps true.
     */
    private boolean mWriteOnPlugin = true;
    private boolean mWriteOnComponentType = true;
    
    //  Component attributes.
    private String mComponentID = "";
    private String mComponentName = "";
    private String mComponentFolderID = "";
    private String mComponentVersion = "";
    
    //  Indicators
    private boolean mIsNew = false;

    // Version number used to support optimistic locking.
    private int mUpdateCount = 0;
 
    //
    //  operations
    //
    
    public String getID() {
        // An empty mID falls back to the ServletBean ID, as for a type not yet loaded or saved.
        if (!mID.equals("")) {
            return mID;
        } else {
            return super.getID();
        }
    }
    
    public String getMode() {
        return mMode;
    }

    public boolean getIsNew() {
        return mIsNew;
    }
   
    public String getName() {
        return mName;
    }
    
    public String getGroup() {
        return mGroup;
    }     

    public String getOrder() {
        return mOrder;
    }  
    
    public String getIndentLevel() {
        return mIndentLevel;
    } 
        
    public String getDescription() {
        return mDescription;
    }
    
    public String getPluginName() {
        return mPluginName;
    }
    
    public String getPluginID() {
        return mPluginID;
    }    
    
    public boolean getWriteOnPlugin() {
        return mWriteOnPlugin;
    }
    
    public boolean getWriteOnComponentType() {
        return mWriteOnComponentType;
    }    
    
    public String getComponentID() {
        return mComponentID;
    }   
    
    public String getComponentName() {
        return mComponentName;
    }
    
    public String getComponentFolderID() {
        return mComponentFolderID;
    }    
    
    public String getComponentVersion() {
        return mComponentVersion;
    }
 
    public int getUpdateCount() {
        return mUpdateCount;
    }
    
    public void setMode(String inValue) {
        mMode = inValue;
    }
    
    public void setIsNew(boolean inValue) {
        mIsNew = inValue;
    }
    
    public void setName(String inValue) {
        mName = inValue;
    }

    public void setGroup(String inValue) {
        mGroup = inValue;
    }
    
    public void setOrder(String inValue) {
        mOrder = inValue;
    }
   
    public void setIndentLevel(String inValue) {
        mIndentLevel = inValue;
    }
    
    public void setDescription(String inValue) {
        mDescription = inValue;
    }
    
    public void setComponentID(String inValue) {
        mComponentID = inValue;
    }
    
    public void setComponentName(String inValue) {
        mComponentName = inValue;
    }
    
    public void setComponentFolderID(String inValue) {
        mComponentFolderID = inValue;
    }
    
    public void setComponentVersion(String inValue) {
        mComponentVersion = inValue;
    }
    
    public void setUpdateCount(int inValue) {
        mUpdateCount = inValue;
    }    
    
    public void setID(String inValue) {
        mID = inValue;
    }

    /**
     * Creates a new Component Type with the specified attributes.
     *
     * @param   name            The new name of the component type.
     * @param   group           The menu group of the component type.
     * @param   order           The menu order of the component type.
     * @param   description     The new description of the component type.
     */
    public void createComponentType(String name, String group,
                                String order, String description) {
        // Clearing the component fields and mID makes persist create a new record and skip the
        // component ref. The indent level, plugin fields and update count are left unchanged.
        mName = name;
        mGroup = group;
        mOrder = order;
        mDescription = description;
        mComponentID = "";
        mComponentName = "";
        mComponentFolderID = "";
        mComponentVersion = "";
        mIsNew=true;
        mID = "";
    }

    /**
     * Loads up the component type under the given ID and into this bean for
     * use.  This is done to make this bean ready to persist the object to
     * the underlying store.
     *
     * @param   id  The ID of the component type.
     * @throws  EllebexException Something bad happened.
     */
    public void loadComponentType(String id) throws EllebexException {
        // The type is loaded before any field is changed, so a failed lookup leaves the bean as it
        // was.
        ComponentTypeRef ctr = (new ComponentTypeRefID(id)).getByIDQuery().select();
        mID = id;
        mIsNew = false;
        
        //  Set the component type properties.
        mName = ctr.getName();
        mGroup = ctr.getGroup();
        mOrder = ctr.getOrder();
        // Stored as text; persist parses it back with Integer.parseInt.
        mIndentLevel = "" + ctr.getIndentLevel();
        mDescription = ctr.getDescription();
        
        // Get the name of the Plugin.
        PluginID pluginID = ctr.getPluginID();
        // With no plugin ID, mPluginID and mPluginName keep whatever values they already held.
        if(pluginID != null) {
            mPluginID = pluginID.toString();        
            mPluginName = pluginID.getByIDQuery().selectSummaryView().getName();            
        }

        //  See what permissions the user has on the plugin and on component types.
        mWriteOnPlugin = PermissionChecker.hasWriteOnPlugin(ctr);
        mWriteOnComponentType = PermissionChecker.hasWriteOnComponentType();

        // Set the component properties.
        SummaryComponent sc = SingleComponentQuery.byRef(ctr.getComponentRef()).selectSummaryView();
        mComponentID = sc.getID().toString();
        mComponentName = sc.getFullName();
        // The folder path string is turned back into a FolderID when persist builds the component
        // ref.
        mComponentFolderID = sc.getPath().toString();
        mComponentVersion = sc.getVersionNumber().getAsString();
        
        // get the updateCount for optimistic locking
        mUpdateCount = ctr.getUpdateCount();
    }
    
    /**
     * Used to update the value of this component type's component property
     * from the component ID.
     *
     * @throws  EllebexException Something bad happened.
     */
    public void resolveComponent() throws EllebexException {
        // Resolve the component ID.
        SummaryComponent sc = (new ComponentID(mComponentID)).getByIDQuery().selectSummaryView();
        // Only mComponentID is used for the lookup; name, folder and version are overwritten from
        // the result.
        mComponentName = sc.getFullName();
        mComponentFolderID =  sc.getPath().toString();
        mComponentVersion =  sc.getVersionNumber().getAsString();
    }
    
    /**
     * Saves the current state of this bean to the underlying store.  Note that
     * it is expected here that this bean has been initialized correctly, such
     * that a previously existing entry will do an update as compared to saving
     * a new entry.
     *
     * @throws  EllebexException Something bad happened.
     */
    public void persist() throws EllebexException {
        // Get the existing component type, or create a new one.
        ComponentTypeRef ctr;
        // mIsNew alone chooses between creating and loading. When it is true, any mID value is
        // ignored.
        if (mIsNew) {
            ctr = new ComponentTypeRef();
        } else {
            // An existing type is reloaded here, so fields not set below keep their stored values.
            ctr = (new ComponentTypeRefID(mID)).getByIDQuery().select();
        }
        
        // Set component type attributes.
        ctr.setSimpleName(mName);
        ctr.setGroup(mGroup);
        ctr.setOrder(mOrder);
        // A non-numeric indent level makes this throw NumberFormatException before anything is
        // saved.
        ctr.setIndentLevel(Integer.parseInt(mIndentLevel));        
        ctr.setDescription(mDescription);
 
        // Set the component ref, unless this is a new component type
        // without a component.
        if (mIsNew && mComponentName.length() == 0) {
            // Only a new type with an empty component name skips the ref. An existing type always
            // gets a ref rebuilt from the bean's fields.
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("comp ref unset", this);
            }
        } else {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Creating comp ref: folderID: " + mComponentFolderID +
                             " name: " + Util.fullNameToShortName(mComponentName) +
                             " version: " + mComponentVersion, this);
            }
            // The ref is built from folder, short name and version, not from mComponentID.
            ComponentRef cr = new ComponentRef(new FolderID(mComponentFolderID),
                                               Util.fullNameToShortName(mComponentName),
                                               mComponentVersion);
            ctr.setComponentRef(cr);
        }

        // set the updateCount
        ctr.setUpdateCount(mUpdateCount);
        
        // Do the persist.
        ctr.save();
    }
}
