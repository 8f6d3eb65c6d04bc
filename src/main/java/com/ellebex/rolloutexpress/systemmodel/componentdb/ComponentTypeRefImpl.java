package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.AcquireWriteLockTransaction;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderDBException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;

/*
 * the actual implementation for the ComponentTypeRef SystemModelObject class  
 */ 
class ComponentTypeRefImpl extends PersistentBean
    implements Cloneable {

    //
    // Creation
    //

    /**
       This constructor only exists because the persistance framework 
       requires it.  Use the static create method intead.
    */
    private ComponentTypeRefImpl () {} 

    static ComponentTypeRefImpl create() {
        return new ComponentTypeRefImpl();
    }

    /**
       Create a ComponentTypeRef BeanProps that references a type found in the
       specified plugin. The resultant ComponentTypeRef is not saved by this 
       method.
     */
    static ComponentTypeRefImpl create(PluginID plugin) 
        throws PersistenceManagerException, RPCException
    {
        ComponentTypeRefImpl result = create();

        result.setPluginID(plugin);
            
        // also set the pluginName, used as the prefix of the full name
        String pluginName = plugin.getByIDQuery().selectSummaryView().getName();
        result.setPluginName(pluginName + Plugin.NAME_SEPARATOR);

        return result;
    }



    /**
     * Gets the ID of this object.
     *
     * @return Returns the ComponentTypeRefID.
     */
    ComponentTypeRefID getID() {
        return (ComponentTypeRefID) super.getObjectID();
    }


    //
    // Setting/Getting attributes
    //

    String getName() {
        if (getPluginID() != null) {
            // plugin-based componentTypeRef
            return getPluginName() + getSimpleName();
        }
        return getSimpleName();
    }

    private void setName (String name) {
        int separatorIndex = name.indexOf(Plugin.NAME_SEPARATOR);
        
        if (separatorIndex != -1) {
            // plugin-based componentTypeRef
            setPluginName(name.substring(0, separatorIndex+1));
            setSimpleName(name.substring(separatorIndex+1));
        } else {
            setSimpleName(name);
        }
    }

    private String mSimpleName;
    String getSimpleName() {
        return mSimpleName;
    }
    void setSimpleName (String simpleName) {
        if (simpleName == null) {
            throw new NullPointerException();
        }
        mSimpleName = simpleName;
    }

    // we store the plugin-name (including the trailing separator) as a
    // seperate attibute
    private String mPluginName;
    private void setPluginName(String pluginName) {
        if (!pluginName.endsWith(Plugin.NAME_SEPARATOR)) {
            throw new IllegalArgumentException("missing separator: "+pluginName);
        }
        mPluginName = pluginName;
    }
    private String getPluginName() {
        return mPluginName;
    }
    
    private String mDescription = "";
    String getDescription() {
        return mDescription;
    }
    void setDescription(String desc) {
        if (desc == null) {
            throw new NullPointerException();
        }
        mDescription = desc;
    }
    
    private String mOrder = "ANY-00000-SYSTEM";
    String getOrder() {
        return mOrder;
    }
    void setOrder(String order) {
        if (order == null) {
            throw new NullPointerException();
        }
        mOrder = order;
    }

    private String mGroup = "";
    String getGroup() {
        return mGroup;
    }
    void setGroup(String inMenuGroup) {
        if (inMenuGroup == null) {
            throw new NullPointerException();
        }
        mGroup = inMenuGroup;
    }
    
    private int mIndentLevel = 0;
    int getIndentLevel() {
        return mIndentLevel;
    }
    void setIndentLevel(int indentLevel) {
        mIndentLevel = indentLevel;
    }

    // expose this method for other classes in this package to use
    protected int getUpdateCount() {
        return super.getUpdateCount();
    }

    protected void setUpdateCount(int updateCount) {
        super.setUpdateCount(updateCount);
    }


    //
    // ComponentRef-like methods that are usually stored in CompDb properties
    //
    private ComponentRef mComponentRef;
    ComponentRef getComponentRef() {
        return mComponentRef;
    }
    void setComponentRef(ComponentRef componentRef) {
        if (componentRef == null) {
            throw new NullPointerException();
        }
        mComponentRef = componentRef;
    }

    private String mCompName;
    private String getCompName () {
        return mCompName;
    }

    private void setCompName (String compName) {
        mCompName = compName;
    }
    
    private FolderID mCompPathID;
    private FolderID getCompPathID() {
        return mCompPathID;
    }

    private void setCompPathID(FolderID compPathID) {
        mCompPathID = compPathID;
    }
    
    private int mCompVersion;
    private int getCompVersion () {
        return mCompVersion;
    }

    private String getCompVersionString () {
        return (new VersionNumber(getCompVersion())).getAsString();
    }
    
    private void setCompVersion(int compVersion) {
        mCompVersion = compVersion;
    }

    private void setCompVersion(String compVersionStr) {
        try {
            mCompVersion = (new VersionNumber(compVersionStr)).getSingleVersionNumber();
        } catch (PersistenceManagerException e) {
            // an unparsable version is stored as 0
            mCompVersion = 0;
        }
    }

    //
    // ComponentTypeRef creation
    //

    ComponentTypeRef getCompleteViewMS(boolean createReadOnlyView) throws FolderDBException {
        // builds the ComponentRef from the stored CompDb properties
        readCompFromDBProps();
            
        return new ComponentTypeRef(this, createReadOnlyView);
    }

    private void readCompFromDBProps() {
        if (mComponentRef == null) {
            mComponentRef = new ComponentRef(getCompPathID(), getCompName(),
                                             getCompVersionString());
        }
    }

    protected Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    protected Object getObjectDataClone () {
        try {
            ComponentTypeRefImpl result = (ComponentTypeRefImpl)super.getObjectDataClone();
            result.setPluginID(null);
            return result;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }


    //
    // Saving
    //

    /**
     * Saves the ComponentTypeRef to the database, validating the ComponentTypeRef 
     * at the time of saving. 
     *
     * @throws PersistenceManagerException signifies an error in 
     *    saving the ComponentTypeRef.
     */
    void save() throws PersistenceManagerException, RPCException {
        validate();
        // set the actual properties that CompDB knows about.
        // if this doesn't get done, the update to M-coded props
        // won't be saved.
        writeCompToDBProps();
        saveRPC(null);
    }
    


    protected void saveMS(final PersistContext ctx) throws PersistenceManagerException {

        // serialize with other operations holding the component type lock
        synchronized (ComponentType.LOCK) {
            transactMS(new AcquireWriteLockTransaction() {
                public Object execute() throws PersistenceManagerException {
                    trSaveMS(ctx);
                    return null;
                }
                public ROXMessage getLockDescription() {
                    return new ROXMessage("cdb.SAVING_COMPTYPEREF", getName());
                } 
            });
        }
    }

    private void trSaveMS(PersistContext ctx) throws PersistenceManagerException 
    {
        Plugin.checkWritePermissions(getCompleteViewMS(true));

        try {
            boolean updateCompVarsFlag = false;

            Component refdComp = validateRefMS();
            ComponentTypeRefID id = getID();
            boolean isNew = (id == null);

            if (!isNew) {
                // lock the ID item before validating installs, so that
                // another user can't change the reference in the meantime
                id.lockForUpdateMS();
                updateCompVarsFlag = validateInstallCompatibilityMS(refdComp);
            }

            super.saveMS(ctx);

            if (isNew) {
                updateAncestorLinksMS(refdComp);
            } else {
                invalidateClientCompsMS();
            }

            if (updateCompVarsFlag) {
                PersistenceManager.getInstance().getApplication().
                    getConfigGenSubsystem().updateInstalledCompVars(getName());
            }
            
        } catch (RPCException e) {
            throw ComponentDBException.unexpectedRPCError(e);

        } catch (UnsupportedSubsystemException use) {
            throw new PersistenceManagerException(use);

        } catch (ConfigGenException cge) {
            throw ComponentDBException.unresolvedVarError(getName(), cge);
        }
    }


    /**
       NOTE: once again we are requiring the fully dereferences
       components, this is not a good thing!
     */
    private Component validateRefMS () throws PersistenceManagerException, RPCException 
    {
        Component comp;
        try {
            comp = SingleComponentQuery.byRef(getComponentRef()).select();
        } catch (NoResultsFoundException nrFE) {
            throw ComponentDBException.noComponentType(getComponentRef());
        }
        if (Modifier.FINAL.equals(comp.getModifier())) {
            throw ComponentDBException.finalCompType(comp);
        }
        return comp;
    }

    private boolean validateInstallCompatibilityMS
        (Component curComp)
        throws PersistenceManagerException, RPCException 
    {

        ComponentTypeRef oldRef = getID().getByIDQuery().select();
        ComponentRef oldCompRef = oldRef.getComponentRef();

        Component oldComp = 
            SingleComponentQuery.byRef(oldCompRef).select();

        return InstallCompatibilityValidator.validate(oldComp, curComp, getName());
    }


    private void invalidateClientCompsMS() throws PersistenceManagerException {
        // bump the update count of every component that uses this type
        ComponentSQLOps ct =  ComponentSQLOps.DEFAULT;
        ComponentSQLOps.execute(ct.incrUpdateCountWhere(ct.usesType(getID())));
    }

    private void updateAncestorLinksMS
        (Component refdComp) 
        throws PersistenceManagerException 
    {
        ComponentType parentType = refdComp.getExtendsType();
        if (parentType.isRoot()) {
            return;
        }
        ComponentTypeRefID parentID = parentType.getComponentTypeRef().getID();
        ComponentTypeRefID curID = getID();
        CompTypeRefToCompTypeRefLinkTable links = CompTypeRefToCompTypeRefLinkTable.DEFAULT;

        // link this type to every ancestor of the parent, and to the parent itself
        Select newLinks = links.select(
            links.sList(links.ParentID, links.v(curID)),
            links.where(links.equals(links.ChildID, parentID)));

        newLinks = links.anonSelect(links.sList( links.v(parentID), links.v(curID)), newLinks);
        links.addLinks(newLinks);
    }

    /**
       copies the ComponentRef data into the CompDb props
    */
    private void writeCompToDBProps() {
        ComponentRef compRef = getComponentRef();
        setCompPathID(compRef.getPath());
        setCompName(compRef.getComponentName());
        setCompVersion(compRef.getComponentVersion());
    }

    void validate() throws ComponentDBException {
        ComponentTypeRef.validateSimpleName(getSimpleName());
        ComponentTypeRef.validateGroup(getGroup());
        ComponentTypeRef.validateOrder(getOrder());
        ComponentTypeRef.validateDescription(getDescription());
        ComponentTypeRef.validateComponentRef(getComponentRef());
        ComponentTypeRef.validateIndentLevel(getIndentLevel());
    }

    //
    //  Plugin membership
    //
    
    private PluginID mPluginID;

    PluginID getPluginID() {
        return mPluginID;
    }
    private void setPluginID(PluginID plugin) {
        mPluginID = plugin;
    }
}
