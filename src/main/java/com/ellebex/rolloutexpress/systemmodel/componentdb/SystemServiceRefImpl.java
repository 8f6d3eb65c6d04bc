/*
 * Persistent bean behind a system service reference: it holds a simple name with an optional
 * plugin-name prefix, a description, an owning plugin ID and an installed-component reference. The
 * component reference is mirrored into flat fields (name, integer version, folder ID, install
 * path) that the table maps to columns. writeInstCompToDBProps fills those fields before a save,
 * and readInstCompFromDBProps rebuilds the reference from them when a complete view is built. A
 * save validates the fields, writes the flat fields, and then runs trSaveMS under a write-lock
 * transaction. trSaveMS checks plugin write permission, checks that the component is a system
 * service, and checks call compatibility with the previously stored component.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.AcquireWriteLockTransaction;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderDBException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;

class SystemServiceRefImpl extends PersistentBean
  implements Cloneable
{


    /**
     * Required no-arg constructor for persistence.
     *
     */    
    private SystemServiceRefImpl ()
    {

    }
    
    /**
     * Creates a new (not persisted) SystemServiceRef.
     *
     */
    static SystemServiceRefImpl create() 
    {                
        return new SystemServiceRefImpl();
    }

    /**
     * Creates a new (not persisted) SystemServiceRef belonging to the given plugin.
     *
     */    
    static SystemServiceRefImpl create(PluginID plugin)
        throws PersistenceManagerException, RPCException
    {
        // The prefix is the plugin's name with Plugin.NAME_SEPARATOR appended, so getName later
        // returns that prefix followed by the simple name.
        SystemServiceRefImpl result = create();
        result.setPluginID(plugin);
        // Fetches the plugin's summary view, which can fail with PersistenceManagerException or
        // RPCException before anything is returned.
        String name = plugin.getByIDQuery().selectSummaryView().getName();
        result.setPluginName(name + Plugin.NAME_SEPARATOR);
        
        return result;
    }

    /**
     * get the SystemServiceRefID for this SystemServiceRef
     */
    SystemServiceRefID getID()
    {
        return (SystemServiceRefID) super.getObjectID();
    }
    
    // full name: plugin name prefix followed by the simple name
    String getName()
    {
        // The prefix is used only while a plugin ID is set, so a data clone, whose plugin ID is
        // cleared, reports just its simple name even though its prefix field is still set.
        if(getPluginID() != null)
            return getPluginName() + getSimpleName();
        return getSimpleName();
    }
    
    // splits a full name into plugin name prefix and simple name
    private void setName( String name)
    {
        // Splits at the first separator, and the separator stays on the prefix (index+1). For
        // example, plugin name p, then the separator, then svc gives the prefix p plus the
        // separator and the simple name svc. With no separator the prefix is left unchanged.
        int index = name.indexOf(Plugin.NAME_SEPARATOR);
        if(index != -1)
        {
            setPluginName(name.substring(0, index+1));
            setSimpleName(name.substring(index+1));
        }
        else
            setSimpleName(name);
    }

    // name
    private String mSimpleName;
    
    String getSimpleName()
    {
        return mSimpleName;
    }
    
    void setSimpleName(String simpleName)
    {
        // The simple name must never be null; a null argument leaves the current value in place.
        if(simpleName == null)
            throw new NullPointerException();
        
        mSimpleName = simpleName;
    }
    
    private void setPluginName(String pluginName)
    {
        mPluginName = pluginName;
    }
    
    private String getPluginName()
    {
        return mPluginName;
    }

    // plugin name prefix
    private String mPluginName;
    
    // description of this SystemServiceRef
    private String mDescription = "";
    
    String getDescription()
    {
        return mDescription;
    }
    
    void setDescription(String desc)
    {
        // The description starts as "" and stays non-null, so validateDescription always receives
        // a string.
        if (desc == null) {
            throw new NullPointerException();
        }
        mDescription = desc;
    }
    
    // get update count
    protected int getUpdateCount()
    {
      return super.getUpdateCount();
    }
  
    // set update count
    protected void setUpdateCount(int updateCount)
    {
      super.setUpdateCount(updateCount);
    }
    
    // InstalledComponentRef of this SystemServiceRef
    private InstalledComponentRef  mInstalledComponentRef;
    
    InstalledComponentRef getInstalledComponentRef()
    {
        return mInstalledComponentRef;
    }
    
    void setInstalledComponentRef(InstalledComponentRef installedComponentRef)
    {
        // Stores the universal form of the given reference; a null argument fails here with
        // NullPointerException.
        mInstalledComponentRef = installedComponentRef.toUniversal();
    }
    
    // InstalledComponentRef props
    private String  mInstCompName;
    /**
     * The version is kept as a single int for storage and converted through VersionNumber in both
     * directions.
     */
    private int     mInstCompVersion;
    private FolderID  mInstCompPathID;
    private String  mInstCompInstallPath;
    
    private String getInstCompName()
    {
        return mInstCompName;
    }
    
    private void setInstCompName(String instCompName)
    {
        mInstCompName = instCompName;
    }
    
    private int getInstCompVersion()
    {
        return mInstCompVersion;
    }

    private String getInstCompVersionString()
    {
        // Turns the stored int back into the string form that the InstalledComponentRef
        // constructor takes.
        return (new VersionNumber(getInstCompVersion())).getAsString();
    }
    
    private void setInstCompVersion(int instCompVersion)
    {
        mInstCompVersion = instCompVersion;
    }
    
    private void setInstCompVersion(String version)
    {
      try {
        // If parsing throws PersistenceManagerException, the stored version falls back to 0.
        mInstCompVersion = (new VersionNumber(version)).getSingleVersionNumber();
      } 
      catch (PersistenceManagerException pme) {
        // not possible
        mInstCompVersion = 0;
      }
    }

    private FolderID getInstCompPathID()
    {
        return mInstCompPathID;
    }
    
    private void setInstCompPathID(FolderID instCompPathID)
    {
        mInstCompPathID = instCompPathID;
    }

    private String getInstCompInstallPath()
    {
        return mInstCompInstallPath;
    }
    
    private void setInstCompInstallPath(String instCompInstallPath)
    {
        mInstCompInstallPath = instCompInstallPath;
    }
    
    
    /**
     * Gets the SystemServiceRef represented by this instance.
     *
     * @throws FolderDBException
     */
    SystemServiceRef getCompleteViewMS()
        throws FolderDBException
    {
        // Rebuilds the component reference from the flat fields first, so a bean that was loaded
        // without one still yields a complete SystemServiceRef.
        readInstCompFromDBProps();

        return new SystemServiceRef(this);
    }

    /**
     * Builds the InstalledComponentRef from its database mapped properties.
     *
     */
    private void readInstCompFromDBProps()
    
    {
        // The reference is built only when none is set, so one already set through
        // setInstalledComponentRef is kept; the rebuilt one requires exactly the stored version
        // (Comparator.EQUAL).
        if (mInstalledComponentRef == null) {
            mInstalledComponentRef = 
                  new InstalledComponentRef(getInstCompPathID(), getInstCompName(),
                      getInstCompVersionString(), Comparator.EQUAL, 
                      false, getInstCompInstallPath(), true);
        }
    }

    /**
     * (@inheritDoc}
     *
     */
    protected Object clone()
    {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException cnse) {
            // The class implements Cloneable, so this branch signals an unexpected state with
            // InternalError rather than a checked exception.
            throw new InternalError();
        }
    }

    /**
     * @see com.ellebex.rolloutexpress.persist.PersistentBean#getObjectDataClone()
     *
     */
    protected Object getObjectDataClone()
    {
        try {
            SystemServiceRefImpl      ssrClone = (SystemServiceRefImpl)super.getObjectDataClone();
            
            // The data clone drops the plugin ID, so getPluginID on the clone returns null and
            // getName returns only the simple name.
            ssrClone.setPluginID(null);
            
            return ssrClone;
        }
        catch (CloneNotSupportedException cnse) {
            throw new InternalError();
        }
    }    

    /**
     * Saves this SystemServiceRefImpl to the database.
     *
     * @throws  PersistenceManagerException
     */
    void save()
        throws PersistenceManagerException, RPCException
    {
        // Validation runs first, so invalid fields never reach the flat database fields or the
        // save call.
        validate();
        // Copies the current component reference into the flat fields so that the stored columns
        // match it.
        writeInstCompToDBProps();
        saveRPC(null);
    }
    
    
    /**
     * @see com.ellebex.rolloutexpress.persist.PersistentBean#saveMS(com.ellebex.rolloutexpress.persist.PersistContext)
     *
     */
    protected void saveMS(final PersistContext ctx)
        throws PersistenceManagerException
    {
        // The whole save runs inside an AcquireWriteLockTransaction; its lock description names
        // this service through getName.
        transactMS(new AcquireWriteLockTransaction()
        {
            public Object execute()
                throws PersistenceManagerException
            {
                trSaveMS(ctx);
                return null;
            }

            public ROXMessage getLockDescription()
            {
                return new ROXMessage("cdb.SAVING_SYSTEMSERVICEREF", getName());
            }
        });
    }
    
    private void trSaveMS(PersistContext ctx)
        throws PersistenceManagerException
    {
        // Write permission is checked on the complete view before any component lookup; the
        // reference is already set at this point, so the view does not rebuild it.
        Plugin.checkWritePermissions(getCompleteViewMS());
        
        try {
            // Both component checks run before super.saveMS, so a failed check leaves the stored
            // row unchanged; RPC failures are rethrown as a ComponentDBException.
            Component   comp = validateRefMS();
            validateCallCompatibilityMS(comp);

            super.saveMS(ctx);
        }
        catch (RPCException e) {
            throw ComponentDBException.unexpectedRPCError(e);
        }
    }
    
    /**
     * Ensures that the install ref associated with this service ref
     * is indeed a system service.
     *
     */
    private Component validateRefMS()
        throws PersistenceManagerException, RPCException
    {
        try {
            // make sure the component associated with this install ref is indeed a service
            InstalledComponentRef   ref = getInstalledComponentRef();
            Component               comp = SingleComponentQuery.byRef(ref).select();
            // Accepts the component only when getAncestorByExtendsTypeName finds a type extending
            // SystemService.TYPE_NAME; the concrete component, not that ancestor, is returned for
            // the compatibility check.
            Component               serviceComp = comp.getAncestorByExtendsTypeName(SystemService.TYPE_NAME);
        
            if (serviceComp == null) {
                throw ComponentDBException.notSystemService();
            }
            
            return comp;
            
        }
        catch (NoResultsFoundException e) {
            // A reference to a component that does not exist is reported the same way as one that
            // is not a system service.
            throw ComponentDBException.notSystemService();
        }
    }
    
    /**
     * Checks that the new component being associated is call comaptible
     */
    private void validateCallCompatibilityMS(Component curComp)
        throws PersistenceManagerException, RPCException
    {
        SystemServiceRefID      id = getID();
        
        // A null ID means the bean has no stored version, so there is no old component to compare
        // against.
        if (id == null) {
            //=====================================================
            // is create scenario, this is okay
            //=====================================================
            return;
        }
        
        // lock changed id for update
        id.lockForUpdateMS();
        
        // Reads the stored reference after the ID is locked, giving the component it pointed to
        // before this save; CallCompatibilityValidator then compares that old component with the
        // new one.
        SystemServiceRef oldRef = id.getByIDQuery().select();
        
        InstalledComponentRef   oldCompRef = oldRef.getInstalledComponentRef();
        Component               oldComp = SingleComponentQuery.byRef(oldCompRef).select();
        
        CallCompatibilityValidator.validate(oldComp, curComp);
    }
    

    /**
     * Writes out the content of the InstalledComponentRef into
     * their database mapped version so that the database data
     * will be up-to-date for a save.
     */
    private void writeInstCompToDBProps()
    {
        InstalledComponentRef instComp = getInstalledComponentRef();

        setInstCompPathID(instComp.getPath());
        setInstCompName(instComp.getComponentName());
        // Goes through the String overload, which parses the reference's version string into the
        // stored int.
        setInstCompVersion(instComp.getComponentVersion());
        setInstCompInstallPath(instComp.getInstallPath());
    }
    
    /**
     * Ensures that this SystemServiceRef is valid.
     *
     * @throws ComponentDBException validation failed
     */
    void validate()
        throws ComponentDBException
    {
        // Each static validator on SystemServiceRef throws ComponentDBException on failure, and
        // the first failure stops the save.
        SystemServiceRef.validateSimpleName(getSimpleName());
        SystemServiceRef.validateDescription(getDescription());
        SystemServiceRef.validateInstalledComponentRef(getInstalledComponentRef());
    }
    
    PluginID getPluginID()
    {
        return mPluginID;
    }
    
    private void setPluginID(PluginID plugin)
    {
        mPluginID = plugin;
    }
  
    /**
     * Null for a reference created without a plugin and in data clones.
     */
    private PluginID mPluginID;    
    
}  // end SystemServiceRefImpl
