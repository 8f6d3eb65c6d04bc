package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.SaveResult;
import com.ellebex.rolloutexpress.persist.TopLevelTransactionListener;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectNotSavedQueryException;
import com.ellebex.rolloutexpress.persist.util.Link;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.util.threads.Context;
import com.ellebex.util.threads.FIFOQueue;
import com.ellebex.util.threads.ResourceID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Persistent implementation class for {@link Host}.
 *
 */
class HostImpl
    extends PersistentBean
    implements Cloneable {

    //////////////////////
    // attributes

    //////////////////////
    // Name attribute
    /**
     * User-visible name.  This is the primary user key.
     */
    private String mName;

    private HostImpl() {}

    static HostImpl create( HostType hostType ) {
        HostImpl result = new HostImpl();
        // Must run before setHostType. It creates the override holder that setHostType reads, and
        // it marks the new host as loaded so loadExternalDataMS does not query for rows that
        // cannot exist yet.
        result.resetExternalData( true );
        result.setHostType( hostType );
        return result;
    }

    HostID getID() {
        return (HostID) super.getObjectID();
    }

    /**
     * Returns the name attribute.
     *
     * @return the name attribute.
     */
    String getName() {
        return mName;
    }

    /**
     * Sets the name attribute.
     *
     * @param name the name attribute.
     * @throws NullPointerException if name is null
     */
    void setName( String name ) {
        if ( name == null ) {
            throw new NullPointerException();
        }
        mName = name;
    }

    //////////////////////
    // Description attribute
    /**
     * Internal default value for the description attribute.
     */
    private String mDescription = "";

    /**
     * Returns the description attribute.
     *
     * @return the description attribute.
     */
    String getDescription() {
        return mDescription;
    }

    /**
     * Sets the description attribute.
     *
     * @param desc the description attribute.
     * @throws NullPointerException if desc is null
     */
    void setDescription( String desc ) {
        if ( desc == null ) {
            throw new NullPointerException();
        }
        mDescription = desc;
    }

    //////////////////////
    // Visibility attribute

    /*
     * getVisibility() and setVisibility() are inherited from
     * PersistentBean and are overridden here with plain wrappers.
     */

    /**
     * Get visibility attribute.
     */
    protected Visibility getVisibility() {
        return super.getVisibility();
    }

    /**
     * Set visibility attribute.
     */
    protected void setVisibility( Visibility visibility ) {
        super.setVisibility( visibility );
    }

    //////////////////////
    // UpdateCount attribute
    /*
     * getUpdateCount() and setUpdateCount() are inherited from
     * PersistentBean and are overridden here with plain wrappers.
     */

    /**
     * Get updateCount attribute.
     */
    protected int getUpdateCount() {
        return super.getUpdateCount();
    }

    /**
     * Set updateCount attribute.
     */
    protected void setUpdateCount( int updateCount ) {
        super.setUpdateCount( updateCount );
    }

    //////////////////////
    // HostTypeID attribute
    private HostTypeID mHostTypeID;

    /**
     * Get hostTypeID attribute.
     */
    HostTypeID getHostTypeID() {
        return mHostTypeID;
    }

    /**
     * Set hostTypeID attribute.
     */
    private void setHostTypeID( HostTypeID hostTypeID ) {
        if ( hostTypeID == null ) {
            throw new NullPointerException();
        }
        mHostTypeID = hostTypeID;
    }

    //////////////////////
    // ParentHostID attribute
    /**
     * Parent host for virtual hosts.
     */
    private HostID mParentHostID;

    /**
     * Returns the parentHostID attribute.
     *
     * @return the parentHostID attribute.
     */
    HostID getParentHostID() {
        return mParentHostID;
    }

    /**
     * Sets the parentHostID attribute.
     *
     * @param parentHostID the parentHostID attribute.
     */
    void setParentHostID( HostID parentHostID ) {
        mParentHostID = parentHostID;
    }

    boolean isVirtual() {
        return getParentHostID() != null;
    }

    //////////////////////
    // MachineInfo attribute
    /**
     * Holds all data retrieved from the RA on the host.
     */
    private MachineInfo mMachineInfo;

    /**
     * Returns the MachineInfo attribute.
     *
     * @return the MachineInfo attribute.
     */
    MachineInfo getMachineInfo() {
        // Built lazily, and only when a timestamp exists. After resetMachineInfo the timestamp is
        // null, so this returns null.
        if ( mMachineInfo == null &&
             getMachineInfoTimestamp() != null ) {
            mMachineInfo = new MachineInfo( this );
        }
        return mMachineInfo;
    }

    /**
     * Sets the MachineInfo attribute.
     *
     * @param machineInfo the MachineInfo attribute.
     */
    private void setMachineInfo( MachineInfo machineInfo ) {
        mMachineInfo = machineInfo;
    }

    //////////////////////
    // MachineInfoTimestamp
    /**
     * Timestamp that the MachineInfo was saved to the DB.
     */
    private Date mMachineInfoTimestamp;

    /**
     * Returns the MachineInfoTimestamp attribute.
     *
     * @return the machineInfoTimestamp attribute.
     */
    Date getMachineInfoTimestamp() {
        return mMachineInfoTimestamp;
    }

    /**
     * Sets the machineInfoTimestamp attribute.
     *
     * @param machineInfoTimestamp the machineInfoTimestamp attribute.
     */
    private void setMachineInfoTimestamp( Date machineInfoTimestamp ) {
        mMachineInfoTimestamp = machineInfoTimestamp;
    }

    //////////////////////
    // OSName attribute
    private String mOSName;

    /**
     * Get the OS name attribute.
     */
    String getOSName() {
        return mOSName;
    }

    /**
     * Set the OS name attribute.
     */
    private void setOSName( String OSName ) {
        mOSName = OSName;
    }

    //////////////////////
    // OSVersion attribute
    private String mOSVersion;

    /**
     * Get the OS version attribute.
     */
    String getOSVersion() {
        return mOSVersion;
    }

    /**
     * Set the OS version attribute.
     */
    private void setOSVersion( String OSVersion ) {
        mOSVersion = OSVersion;
    }

    //////////////////////
    // OSArch attribute
    private String mOSArch;

    /**
     * Get the OS architecture attribute.
     */
    String getOSArch() {
        return mOSArch;
    }

    /**
     * Set the OS architecture attribute.
     */
    private void setOSArch( String OSArch ) {
        mOSArch = OSArch;
    }

    //////////////////////
    // RAHomeDir attribute
    private String mRAHomeDir;

    /**
     * Get the RA home dir attribute.
     */
    String getRAHomeDir() {
        return mRAHomeDir;
    }

    /**
     * Set the RAHomeDir attribute.
     */
    private void setRAHomeDir( String RAHomeDir ) {
        mRAHomeDir = RAHomeDir;
    }

    //////////////////////
    // RADataDir attribute
    private String mRADataDir;

    /**
     * Get the RA data dir attribute.
     */
    String getRADataDir() {
        return mRADataDir;
    }

    /**
     * Set the RADataDir attribute.
     */
    private void setRADataDir( String RADataDir ) {
        mRADataDir = RADataDir;
    }

    //////////////////////
    // RAConfigDir attribute
    private String mRAConfigDir;

    /**
     * Get the RA config dir attribute.
     */
    String getRAConfigDir() {
        return mRAConfigDir;
    }

    /**
     * Set the RAConfigDir attribute.
     */
    private void setRAConfigDir( String RAConfigDir ) {
        mRAConfigDir = RAConfigDir;
    }

    //////////////////////
    // RATmpDir attribute
    private String mRATmpDir;

    /**
     * Get the RA tmp dir attribute.
     */
    String getRATmpDir() {
        return mRATmpDir;
    }

    /**
     * Set the RATmpDir attribute.
     */
    private void setRATmpDir( String RATmpDir ) {
        mRATmpDir = RATmpDir;
    }

    //////////////////////
    // RABuildNumber attribute
    private String mRABuildNumber;

    /**
     * Get the RA build number attribute.
     */
    String getRABuildNumber() {
        return mRABuildNumber;
    }

    /**
     * Set the RABuildNumber attribute.
     */
    private void setRABuildNumber( String RABuildNumber ) {
        mRABuildNumber = RABuildNumber;
    }

    //////////////////////
    // RAVersionNumber attribute
    private String mRAVersionNumber;

    /**
     * Get the RA version number attribute.
     */
    String getRAVersionNumber() {
        return mRAVersionNumber;
    }

    /**
     * Set the RAVersionNumber attribute.
     */
    private void setRAVersionNumber( String RAVersionNumber ) {
        mRAVersionNumber = RAVersionNumber;
    }

    //////////////////////
    // RAFileSeparator attribute
    private String mRAFileSeparator;

    /**
     * Get the RA file separator attribute.
     */
    String getRAFileSeparator() {
        return mRAFileSeparator;
    }

    /**
     * Set the RAFileSeparator attribute.
     */
    private void setRAFileSeparator( String RAFileSeparator ) {
        mRAFileSeparator = RAFileSeparator;
    }

    //////////////////////
    // RAPathSeparator attribute
    private String mRAPathSeparator;

    /**
     * Get the RA path separator attribute.
     */
    String getRAPathSeparator() {
        return mRAPathSeparator;
    }

    /**
     * Set the RA path separator attribute.
     */
    private void setRAPathSeparator( String RAPathSeparator ) {
        mRAPathSeparator = RAPathSeparator;
    }

    //////////////////////
    // InstalledComponentID

    /**
     * Tracking which Installed Component this is.
     */
    private InstalledComponentID mInstalledComponentID;

    /**
     * Returns the installedComponentID attribute.
     */
    InstalledComponentID getInstalledComponentID() {
        return mInstalledComponentID;
    }

    /**
     * Sets the installedComponentID attribute.
     */
    void setInstalledComponentID( InstalledComponentID inID ) {
        mInstalledComponentID = inID;
    }

    //////////////////////
    // SummaryView
    private transient SummaryHost mSummaryView;

    SummaryHost getSummaryView() {
        if ( mSummaryView == null ) {
            mSummaryView = new SummaryHost( this );
        }
        return mSummaryView;
    }

    Host getCompleteViewMS()
            throws PersistenceManagerException {
        loadExternalDataMS();
        return new Host( this );
    }

    //////////////////////
    // External data
    // (attributes that are stored in other persistent instances)

    /**
     * Has the 'external data' of this Host been loaded?
     * @see #loadExternalDataMS
     * @see #setExternalDataLoaded
     */
    private boolean mExternalDataLoaded = false;

    /**
     * HostTypeVariable overrides.
     */
    private VariableSettingsHolder mOverrideVars;

    /**
     * The host type.
     */
    private HostType mHostType;

    /**
     * List of host sets associated with this host
     */
    private HostSetIDSet mHostSetIDSet;

    /**
     * App instances associated with this host, keyed by app type
     */
    private Hashtable mAppInstances;

    private HostReservationID mHostReservationID;

    /**
     * Factors out magic constants.
     */
    private static final String APP_SAVE_NAME = "AppInstances";

    private boolean isExternalDataLoaded() {
        return mExternalDataLoaded;
    }

    private void resetExternalData( boolean isLoadComplete ) {
        mOverrideVars = new VariableSettingsHolder();
        mAppInstances = new Hashtable();
        mHostSetIDSet = new HostSetIDSet();
        if ( isLoadComplete ) {
            setExternalDataLoaded();
        }
    }

    private void setExternalDataLoaded() {
        mExternalDataLoaded = true;
    }

    /**
     * Loads a Host's external data from the database.
     * "External data" means data associated with the Host object which
     * is actually stored in other objects, such as VarOverrides
     * and AppInstances.
     * <p>
     * This method will not load external data that is already loaded within
     * this instance.
     */
    private void loadExternalDataMS()
            throws PersistenceManagerException {

        if ( isExternalDataLoaded() ) {
            return;
        }

        // An unsaved host has no rows in other tables, so it only gets empty holders.
        if ( getID() != null ) {

            try {

                HostType hostType = getHostTypeID().getByIDQuery().select();

                VarOverride[] overrides =
                        VarOverrideSQLOps.DEFAULT.getByHost( getID() );

                AppInstance[] apps =
                        MultiAppInstanceQuery.byHost( getID() ).
                            select();

                Link[] hostSets =
                        HostSetToHostLinkTable.DEFAULT.getByChildID( getID() );

                setExternalDataMS( 
                        hostType,
                        Arrays.asList( overrides ),
                        Arrays.asList( apps ),
                        Arrays.asList( hostSets ) );

            } catch (RPCException e) {
                throw HostDBException.unexpectedRPCException( e );
            }
        } else {
            // the external data needs to be loaded, but there really
            // is none, so only reset external data
            resetExternalData( true );
        }
    }

    /**
     * Loads the external data of a list of hosts simultaneously, allowing
     * a single round trip to the database per external data.  Hosts that have
     * already had their external data loaded are simply skipped.
     */
    /* package */ static void loadExternalDataMS( List hosts )
            throws PersistenceManagerException {

        int size = hosts.size();
        if ( size == 0 ) {
            return;
        }

        HostIDSet idSet = new HostIDSet();
        ArrayList unloadedHosts = new ArrayList();

        // Hosts already loaded are skipped. A host listed twice adds one ID to the set and is
        // filled once; the second pass then finds it loaded.
        for ( int i = 0; i < size; i++ ) {
            HostImpl host = (HostImpl) hosts.get( i );
            if ( !host.isExternalDataLoaded() ) {
                idSet.add( host.getID() );
                unloadedHosts.add( host );
            }
        }

        if ( idSet.isEmpty() ) {
            return;
        }
        HostID[] hostIDs = idSet.toIDArray();

        try {

            // Each map comes from a single query covering all unloaded hosts, whatever their
            // number. Host types are keyed by HostTypeID, the rest by HostID.
            HashMap hostTypeMap = getHostTypesForHostsMS( unloadedHosts );
            HashMap overrideMap = getOverridesForHostsMS( hostIDs );
            HashMap appMap = getAppsForHostsMS( hostIDs );
            HashMap hostSetMap = getHostSetsForHostsMS( hostIDs );

            HostImpl host;
            HostType hostType;
            List overrideList, appList, hostSetList;

            for ( int i = 0; i < size; i++ ) {
                host = (HostImpl) hosts.get( i );
                if ( host.isExternalDataLoaded() ) {
                    continue;
                }
                hostType = (HostType) hostTypeMap.get( host.getHostTypeID() );
                overrideList = (List) overrideMap.get( host.getID() );
                appList = (List) appMap.get( host.getID() );
                hostSetList = (List) hostSetMap.get( host.getID() );
                host.setExternalDataMS(
                        hostType, overrideList, appList, hostSetList );
            }

        } catch (RPCException e) {
            throw HostDBException.unexpectedRPCException( e );
        }
    }

    private static HashMap getHostTypesForHostsMS( List hosts )
            throws PersistenceManagerException, RPCException {
        HostTypeIDSet idSet = new HostTypeIDSet();
        Iterator hostIter = hosts.iterator();
        while ( hostIter.hasNext() ) {
            HostImpl host = (HostImpl) hostIter.next();
            idSet.add( host.getHostTypeID() );
        }
        HostType[] hostTypes = idSet.getByIDsQuery().select();
        HashMap result = new HashMap();
        for ( int i=0; i < hostTypes.length; i++ ) {
            result.put( hostTypes[i].getID(), hostTypes[i] );
        }
        return result;
    }

    private static HashMap getOverridesForHostsMS( HostID[] hostIDs )
            throws PersistenceManagerException {
        return getMapByHostID( VarOverrideSQLOps.DEFAULT.getByHosts( hostIDs ) );
    }

    /**
     * Returns a map from HostIDs to Lists of HostIDHavers with that
     * HostID.  The given array of HostIDHavers must be sorted by HostID.
     */
    private static HashMap getMapByHostID( HostIDHaver[] hostIDHavers ) {
        List hostIDHaverList = Arrays.asList( hostIDHavers );
        HashMap result = new HashMap();
        HostID hostID;
        int numHaversSameHostID;
        // Groups runs of equal HostIDs in one pass. For the IDs [A, A, B] this maps A to the
        // sublist 0..2 and B to the sublist 2..3. The sublists are views over the array, not
        // copies. The input must be grouped by HostID: if A appeared again after B, that later run
        // would replace the earlier one in the map. Hosts with no rows get no key, so callers
        // receive null for them.
        for ( int i=0; i < hostIDHavers.length; i += numHaversSameHostID ) {
            hostID = hostIDHavers[i].getHostID();
            for ( numHaversSameHostID = 1;
                  i + numHaversSameHostID < hostIDHavers.length &&
                  hostID.equals( hostIDHavers[i + numHaversSameHostID].getHostID() );
                  numHaversSameHostID++ ) {
            }
            result.put( hostID, hostIDHaverList.subList( i, i + numHaversSameHostID ) );
        }
        return result;
    }

    private static HashMap getAppsForHostsMS( HostID[] hostIDs )
            throws PersistenceManagerException, RPCException {
        AppInstance[] apps =
                MultiAppInstanceQuery.byHosts( hostIDs ).
                    select();
        return getMapByHostID( apps );
    }

    private static HashMap getHostSetsForHostsMS( HostID[] hostIDs )
            throws PersistenceManagerException {
        HostSetToHostLink[] hostSets =
                (HostSetToHostLink[]) HostSetToHostLinkTable.DEFAULT.getByChildIDs( hostIDs );
        return getMapByHostID( hostSets );
    }

    /**
     * Sets a Host's external data from data loaded from the database.
     * "External data" means data associated with the Host object which
     * is actually stored in other objects, such as VarOverrides
     * and AppInstances.
     * This method will not load external data that is already loaded within
     * this Host.
     */
    private synchronized void setExternalDataMS(
            HostType hostType, List overrideList,
            List appList, List hostSetList ) {

        // Checked again inside this synchronized method, so a host filled by another thread, or
        // earlier in the same batch, is left unchanged.
        if ( isExternalDataLoaded() ) {
            // already loaded
            return;
        }

        // reset all possibly set external data prior to loading
        // necessary to prevent adding unwanted app instances and
        // overrides etc. if they remain from a previous
        // load before the host had been saved
        resetExternalData( false );

        // Runs while the overrides are still empty, so its filtering cannot drop any loaded
        // override. The overrides are applied after it.
        setHostType( hostType );

        // Add all initial VarOverrides
        if (overrideList != null) {
            Iterator overrides = overrideList.iterator();
            while ( overrides.hasNext() ) {
                VarOverride override = (VarOverride) overrides.next();
                mOverrideVars.setVarValue(
                        override.getVarName(), override.getOverrideValue() );
            }
        }

        // add all initial AppInstances
        if (appList != null) {
            Iterator apps = appList.iterator();
            while ( apps.hasNext() ) {
                AppInstance app = (AppInstance) apps.next();
                mAppInstances.put(
                        app.getType(),
                        app );
            }
        }

        Link.addParentIDs( mHostSetIDSet, hostSetList );

        setExternalDataLoaded();
    }

    //////////////////////
    // Accessor methods for the mOverrides VariableSettingsHolder,
    // as well as the actual host type variables.

    /**
     * Return all variable names associated with this host's HostType.
     *
     * @see HostType#getVarNames
     */
    String [] getVarNames() {
        return mHostType.getVarNames();
    }

    /**
     * @see HostType#containsVarValue
     */
    boolean containsVarValue( String varName ) {
        return mHostType.containsVarValue( varName );
    }

    /**
     * Return the variable names of all variables with override values.
     *
     * @see VariableSettingsHolder#getVarNames
     */
    String [] getOverrideVarNames() {
        return mOverrideVars.getVarNames();
    }

    /**
     * Return the variable's value.  If there is an override value, return
     * that.  Otherwise, return the value from the HostType.
     * @see #getOverrideVarValue
     * @see HostType#getVarValue
     */
    String getVarValue( String varName ) {
        // A null override falls back to the host type's value, including when varName is null.
        String result = getOverrideVarValue( varName );
        if ( result == null ) {
            result = mHostType.getVarValue( varName );
        }
        return result;
    }

    /**
     * Return the Host-specific override value for a variable.  If no value
     * has been explicitly set for thie host, or varName is null, return null.
     *
     * @see VariableSettingsHolder#getVarValue
     */
    String getOverrideVarValue( String varName ) {
        if ( varName == null ) {
            return null;
        }
        return mOverrideVars.getVarValue( varName );
    }

    /**
     * Set the Host-specific value for a variable.  The value will override
     * that found in the HostType.  If the HostType
     * doesn't contain the variable, throws a {@link HostDBIllegalArgError}.
     *
     * @see VariableSettingsHolder#setVarValue
     */
    void setOverrideVarValue( String varName, String varValue ) {
        // Only variables the current host type defines can be overridden; setHostType later drops
        // those the new type lacks.
        if (!mHostType.containsVarValue( varName )) {
            throw HostDBIllegalArgError.noSuchVarName( varName );
        }
        mOverrideVars.setVarValue( varName, varValue );
    }

    /**
     * Remove the Host-specific override for a variable.  If varName is null,
     * no action will occur.
     *
     * @see VariableSettingsHolder#removeVarValue
     */
    void removeOverrideVarValue( String varName ) {
        if ( varName != null ) {
            mOverrideVars.removeVarValue( varName );
        }
    }

    /**
     * @see VariableSettingsHolder#clear
     */
    void removeAllOverrideVarValues() {
        mOverrideVars.clear();
    }

    /**
     * If varName is null, return false.
     *
     * @see VariableSettingsHolder#containsVarValue
     */
    boolean containsOverrideVarValue( String varName ) {
        if ( varName == null ) {
            return false;
        }
        return mOverrideVars.containsVarValue( varName );
    }

    /**
     * Get the name of this host's HostType.
     *
     * @see HostType#getName
     */
    String getHostTypeName() {
        return mHostType.getName();
    }

    /**
     * Return this host's HostType.
     * The returned HostType will be a clone, so it is not linked to the
     * value within this Host.  In order to change the HostType of a host,
     * you must use {@link #setHostType}.
     *
     * @see #setHostTypeID
     */
    HostType getHostType() {
        return (HostType) mHostType.clone();
    }

    /**
     * Sets the host's type.
     * This will store a clone of the host type.
     * Also, any override values for variables that do not exist in
     * the new host type will be discarded.
     */
    void setHostType( HostType hostType ) {
        // A null hostType throws here. A clone is stored so the caller's object cannot alter this
        // host later. Overrides the new type lacks are dropped: with overrides {a, b} and a new
        // type defining only a, b is removed.
        setHostTypeID( hostType.getID() );
        mHostType = (HostType) hostType.clone();
        // Remove any overrides that don't pertain to the newly set host type.
        String[] names = getOverrideVarNames();
        for ( int i=0; i < names.length; i++ ) {
            if ( !mHostType.containsVarValue( names[i] ) ) {
                removeOverrideVarValue( names[i] );
            }
        }
    }

    /**
     * Returns a clone of the HostSetIDSet.
     *
     * @return the hostSetIDs attribute.
     */
    HostSetIDSet getHostSetIDSet() {
        // Both getter and setter clone, so no caller shares this set with the host.
        return (HostSetIDSet) mHostSetIDSet.clone();
    }

    /**
     * @param set the hostSetIDs
     */
    void setHostSetIDSet( HostSetIDSet set ) {
        mHostSetIDSet = (HostSetIDSet) set.clone();
    }

    /**
     * Get the app with a given app type association.  Returns null
     * if it doesn't exist.
     * The returned AppInstance is a clone of the one held by this Host.
     *
     * @see #addAppInstance
     */
    AppInstance getAppInstance( AppType appType ) {
        AppInstance result = (AppInstance) mAppInstances.get( appType );
        if ( result != null ) {
            result = (AppInstance) result.clone();
        }
        return result;
    }

    /**
     * @see #getAppInstance
     */
    boolean containsAppInstance( AppType type ) {
        return mAppInstances.containsKey( type );
    }

    int numAppInstances() {
        return mAppInstances.size();
    }

    /**
     * Add an app to this Host.  It replaces any existing app with the
     * same app type.  If the specified AppInstance has a HostID assigned,
     * it must equal this instance's HostID.
     *
     * @see #getAppInstance
     */
    void addAppInstance( AppInstance app ) {
        // MS app instances can be neither added nor removed here, and getObjectDataClone drops any
        // that are held.
        if ( AppType.MS.equals( app.getType() ) ) {
            throw HostDBIllegalArgError.cannotAddMSAppInstance();
        }
        // An app with no HostID is accepted, so a new host can take apps before it has an ID.
        if ( app.getHostID() != null &&
             !app.getHostID().equals( getID() ) ) {
            throw HostDBIllegalArgError.invalidAppInstanceHostID();
        }
        // Stores a clone, so later changes by the caller do not affect this host. Any app of the
        // same type is replaced.
        mAppInstances.put( app.getType(), app.clone() );
    }

    boolean removeAppInstance( AppType type ) {
        if ( AppType.MS.equals( type ) ) {
            throw HostDBIllegalArgError.cannotRemoveMSAppInstance();
        }
        // Make sure to remove MachineInfo if removing RA
        if ( AppType.RA.equals( type ) ) {
            resetMachineInfo();
        }
        return ( mAppInstances.remove( type ) != null );
    }

    private void resetMachineInfo() {
        // save the removal of the machine info
        setMachineInfoTimestamp( null );
        setMachineInfo( null );
        setOSName( null );
        setOSVersion( null );
        setOSArch( null );
        setRAHomeDir( null );
        setRADataDir( null );
        setRAConfigDir( null );
        setRATmpDir( null );
        setRAVersionNumber( null );
        setRAFileSeparator( null );
        setRAPathSeparator( null );
        setRABuildNumber( null );
    }

    // PROCESS-SCOPED INTERNAL USE ONLY
    AppInstance[] getInternalAppInstances() {
        // Returns the held instances, not clones; callers must not modify them. getAppInstances
        // clones them.
        return (AppInstance[]) mAppInstances.values().toArray( new AppInstance[ 0 ] );
    }

    /**
     * Get all the app instances associated with this Host.
     * The returned AppInstances are clones of the ones held by this Host.
     *
     * @see #addAppInstance
     */
    AppInstance[] getAppInstances() {
        AppInstance[] result = getInternalAppInstances();
        for ( int i=0; i < result.length; i++ ) {
            result[i] = (AppInstance) result[i].clone();
        }
        return result;
    }

    /**
     * Throws a {@link HostDBException} if no RA.
     *
     * @see AppInstance#getRoxAddress
     */
    RoxAddress getRARoxAddress()
            throws HostDBException {
        AppInstance ra = (AppInstance) mAppInstances.get( AppType.RA );
        if ( ra == null ) {
            // Fails when no RA instance is held, for example after removeAppInstance(RA).
            throw HostDBException.noRAOnHost( getName() );
        }
        return ra.getRoxAddress();
    }

    HostReservationID getHostReservationID() {
        return mHostReservationID;
    }

    void setHostReservationID( HostReservationID inID ) {
        mHostReservationID = inID;
    }

    //////////////////////
    // misc.

    protected Object clone() {
        try {
            // The app table and override holder are replaced with copies holding cloned values, so
            // edits to the clone do not reach the original.
            HostImpl result = (HostImpl) super.clone();
            Hashtable clonedApps = (Hashtable) result.mAppInstances.clone();
            Iterator appEntries = clonedApps.entrySet().iterator();
            while ( appEntries.hasNext() ) {
                Map.Entry appEntry = (Map.Entry) appEntries.next();
                AppInstance app = (AppInstance) appEntry.getValue();
                appEntry.setValue( app.clone() );
            }
            result.mAppInstances = clonedApps;
            result.mOverrideVars =
                    (VariableSettingsHolder) result.mOverrideVars.clone();
            // clear out this field to prevent stale values
            result.mSummaryView = null;
            return result;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    protected Object getObjectDataClone() {
        try {
            // The data clone drops the machine info, the reservation and any MS app instance, and
            // holds data clones of the other apps.
            HostImpl result = (HostImpl) super.getObjectDataClone();
            // save the removal of the machine info
            result.resetMachineInfo();
            result.setHostReservationID( null );
            Iterator appEntries = result.mAppInstances.entrySet().iterator();
            while ( appEntries.hasNext() ) {
                Map.Entry appEntry = (Map.Entry) appEntries.next();
                AppInstance app = (AppInstance) appEntry.getValue();
                if ( AppType.MS.equals( app.getType() ) ) {
                    // Removing through the iterator is what keeps this loop valid. Removing from
                    // the Hashtable directly would make the next iteration throw
                    // ConcurrentModificationException.
                    appEntries.remove();
                    continue;
                }
                appEntry.setValue( app.getDataClone() );
            }
            return result;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * @see PersistentBean#save
     */
    void save()
            throws HostDBException,
            PersistenceManagerException, RPCException {
        try {
            // Validation runs before any database work.
            validate();
            saveRPC( null );
        } catch (UpdateIncompleteException e) {
            // Applies the result attached by the commit callback to this object before rethrowing.
            setSaveResult( e.getSaveResult() );
            throw e;
        } finally {
            // Runs whether the save succeeds or throws. trSaveMS may already have released the
            // reservation and cleared the ID, in which case this does nothing.
            if (getHostReservationID() != null) {
                HostDBSubsystem.getInstance().
                        releaseReservation( getHostReservationID() );
                setHostReservationID(null);
            }
        }
    }

    /**
     * Saves all Host data to the database.  This uses the PersistentBean
     * save mechanism, as well as manually saving other object data.
     *
     * @see PersistentBean#saveMS
     */
    protected void saveMS( PersistContext context )
            throws PersistenceManagerException {
        transactMS( new Transaction () {
            public Object execute() throws PersistenceManagerException {
                notifyTrSaveMS();
                return null;
            }
        } );
    }

    private void notifyTrSaveMS()
            throws PersistenceManagerException {
        // The host lock outlives this method. Once the callback is registered, only that callback
        // releases the lock, when the top-level transaction commits or rolls back. If anything
        // fails before registration, the finally block below releases it. Releasing it anywhere
        // else would either leak the lock or free it while the transaction is still open.
        boolean registered = false;
        acquireHostLock();
        try {
            boolean isUpdate = ( getID() != null );
            // The stored host is read before trSaveMS overwrites it, so the listener can compare
            // the old and new state.
            Host origHost = isUpdate ? loadFreshHostMS() : null;
            trSaveMS();
            // create clone to insulate against changes made later in this
            // transaction
            HostImpl copy = (HostImpl) clone();
            Host newHost = new Host( copy );
            HostUpdateListener notifier = HostDBSubsystem.getInstance().
                    getHostUpdateNotifier();
            if (isUpdate) {
                notifier.validateHostUpdated( newHost, origHost);
            } else {
                notifier.validateHostAdded( newHost );
            }
            registerCallbackMS( notifier, newHost, origHost );
            registered = true;
        } finally {
            if ( !registered ) {
                releaseHostLock();
            }
        }
    }

    private void registerCallbackMS(
            final HostUpdateListener notifier,
            final Host newHost,
            final Host origHost)
            throws PersistenceManagerException {
        TopLevelTransactionListener saveCallback =
                new TopLevelTransactionListener() {
                    public void transactionComplete( boolean isCommitted )
                            throws UpdateIncompleteException {
                        // releaseHostLock sits in this finally block so the lock taken in
                        // notifyTrSaveMS is freed on commit, on rollback and when a listener
                        // throws.
                        try {
                            // After a rollback no listener is told of the change.
                            if ( !isCommitted ) {
                                return;
                            }
                            try {
                                if (origHost != null) {
                                    notifier.hostUpdated( newHost, origHost );
                                } else {
                                    notifier.hostAdded( newHost );
                                }
                            } catch (UpdateIncompleteException e) {
                                try {
                                    // save() catches this exception and applies the attached
                                    // result through setSaveResult.
                                    e.setSaveResult( createSaveResult() );
                                } catch (PersistenceManagerException pme) {
                                    // this is irrelevant; allow
                                    // UpdateIncompleteException to be
                                    // thrown
                                }
                                throw e;
                            }
                        } finally {
                            releaseHostLock();
                        }
                    }
                    public void aboutToComplete(boolean isCommittable) {}
                };
        getTransactionManagerMS().registerTopLevelTransactionListener(saveCallback);
    }

    /**
     * Reload this object.
     */
    private Host loadFreshHostMS()
            throws PersistenceManagerException {
        try {
            return getID().getByIDQuery().select();
        }
        catch ( RPCException e ) {
            throw HostDBException.unexpectedRPCException( e );
        }
    }

    private void trSaveMS()
            throws PersistenceManagerException {
        HostSQLOps.DEFAULT.checkWritePermission();

        // Released before the reservation checks below, so those checks run without this host's
        // own reservation.
        if (getHostReservationID() != null) {
            HostDBSubsystem sub = HostDBSubsystem.getInstance();
            sub.releaseReservation(getHostReservationID());
            setHostReservationID(null);
        }

        // If our name is reserved, throw a conflict.
        Host host = getCompleteViewMS();
        HostDBSubsystem sub = HostDBSubsystem.getInstance();
        if (sub.isReservedHostName(host.getName())) {
            throw HostDBException.reservationConflict();
        }

        // If our IP address is reserved, throw a conflict.
        AppInstance[] apps = getAppInstances();
        for (int i=0; i<apps.length; i++) {
            AppInstance app = apps[i];
            if (sub.isReservedHostAddress(app.getIPAddress())) {
                throw HostDBException.reservationConflict();
            }
        }

        // Confirm not a cycle of virtual host parents
        validateParentHostMS();

        HostID ID = getID();
        HostSetID[] hostSets = mHostSetIDSet.toIDArray();
        // update the update counts of all affected nodes
        HostSetSQLOps.DEFAULT.incrUpdateCountsByHost( ID, hostSets );

        // Updates and inserts order their steps differently. An update already has an ID, so
        // links, app instances and overrides can be rewritten before the host row. An insert must
        // save the host row first to obtain the ID those rows refer to.
        if (ID != null) {
            // first save host sets
            HostSetToHostLinkTable.DEFAULT.resetLinks( hostSets, ID, true );

            // Taken before the dependent app and override rows are rewritten.
            ID.lockForUpdateMS();
            // remove all VarOverrides; they are saved again below
            VarOverrideSQLOps.DEFAULT.removeByHost( ID );

            saveAppInstancesMS( ID, true );

            // Runs before super.saveMS, so a stale host type stops the save before the host row is
            // written.
            checkHostTypeCountMS();

            super.saveMS( null );
        } else {
            // check that the host type hasn't been modified before saving
            checkHostTypeCountMS();

            super.saveMS( null );
            ID = getID();

            saveAppInstancesMS( ID, false );

            HostSetToHostLinkTable.DEFAULT.resetLinks( hostSets, ID, false );
        }

        // Runs for both branches. In the update case it follows removeByHost, so the stored
        // overrides end up matching mOverrideVars.
        saveOverrideVarsMS( ID );
    }

    /**
     * If this is a virtual host, confirm that its parent isn't it, and
     * that at no time will this relationship cycle back to itself.
     */
    private void validateParentHostMS()
            throws PersistenceManagerException {
        HostID id = getID();
        // An unsaved host cannot yet be anyone's parent, because parents are referenced by HostID,
        // so no cycle can pass through it.
        if (id == null) {
            return;
        }
        HostIDSet visited = new HostIDSet();
        // The walk starts from this host's in-memory summary, so an unsaved parent change is
        // checked, and then continues with stored summaries. Example: A's parent is B and B's
        // parent is A. The visited set becomes {A}, B is loaded, visited becomes {A, B}, then B's
        // parent A is found and virtualHostCycle is thrown. A chain ending at a host with no
        // parent returns normally.
        SummaryHost current = getSummaryView();
        while( true ) {
            HostID parentID = current.getParentHostID();
            if (parentID == null) {
                return;
            }
            visited.add(current.getID());
            if (visited.contains(parentID)) {
                throw HostDBException.virtualHostCycle();
            }
            try {
                current = parentID.getByIDQuery().selectSummaryView();
            }
            catch (RPCException e) {
                throw HostDBException.unexpectedRPCException(e);
            }
        }
    }

    /**
     * Must be called with a non-null host ID after saving the host.
     */
    private void saveOverrideVarsMS( HostID hostID )
            throws PersistenceManagerException {
        // Save all VarOverrides
        VariableSettingsHolder overrideVars = mOverrideVars;
        String [] varNames = overrideVars.getVarNames();
        VarOverride override;
        String overrideValue;
        for (int i=0; i < varNames.length; i++) {
            overrideValue = overrideVars.getVarValue( varNames[i] );
            override =
                    new VarOverride(
                        hostID, getHostTypeID(), varNames[i], overrideValue );
            override.saveMS();
        }
    }

    /**
     * Optimistic check on the host type. The copy held here carries the update count it had when
     * loaded. If the stored type has been saved since, the counts differ and the host is not
     * saved. For example, loaded at count 4 and stored now at 5 raises
     * ObjectNotSavedQueryException.
     */
    private void checkHostTypeCountMS()
            throws PersistenceManagerException {
        SummaryHostType savedHostType;
        try {
            savedHostType = getHostTypeID().getByIDQuery().selectSummaryView();
        }
        catch (RPCException e) {
            throw HostDBException.unexpectedRPCException(e);
        }
        if( savedHostType.getUpdateCount() != mHostType.getUpdateCount() ) {
            ROXMessage msg =
                    new ROXMessage( "hostdb.HOST_TYPE_MODIFIED", ROXMessage.VALIDATION_ERROR );
            throw new ObjectNotSavedQueryException( msg );
        }
    }

    /**
     * Types of app instances associated with a Host that are not the MS.
     *
     */
    private static final AppType[] NON_MS_TYPES = {
        AppType.RA,
        AppType.LD
    };
    
    /**
     * Must be called with a non-null host ID after saving the host.
     */
    private void saveAppInstancesMS( HostID hostID, boolean isUpdate )
            throws PersistenceManagerException {
        // Update the unique portion of the RA address first.  This prevents
        // conflicts when updating.

        if ( isUpdate ) {
            AppInstanceSQLOps.DEFAULT.createUniquePorts( hostID, NON_MS_TYPES );
        }

        // remove the non-ms app instances from the previous host instance
        // before saving the new ones; this avoids potential conflicts
        AppInstance app;
        AppInstanceID instID;
        for ( int i=0; i < NON_MS_TYPES.length; i++ ) {
            AppType type = NON_MS_TYPES[i];
            app = (AppInstance) mAppInstances.get( type );
            if ( isUpdate ) {
                // On updates, stored instances of this type other than the one held here are
                // removed before it is saved. An insert has none to remove.
                instID = app == null ? null : app.getID();
                AppInstanceSQLOps.DEFAULT.
                        removeByHostAndTypeAndNotID( hostID, type, instID );
            }
            if ( app != null ) {
                app.saveMS( hostID );
            }
        }
    }

    /**
     * @see PersistentBean#createSaveResult
     */
    protected SaveResult createSaveResult()
            throws PersistenceManagerException {

        Hashtable resultMap = new Hashtable();
        AppInstance app;

        for ( int i=0; i < NON_MS_TYPES.length; i++ ) {
            AppType type = NON_MS_TYPES[i];
            app = (AppInstance) mAppInstances.get( type );
            // Only RA and LD results are recorded; setSaveResult reads back the same types.
            if ( app != null ) {
                resultMap.put( type, app.createSaveResult() );
            }
        }

        SaveResult result = super.createSaveResult();
        result.setObjectAssociationResult( APP_SAVE_NAME, resultMap );
        return result;
    }

    /**
     * @see PersistentBean#setSaveResult
     */
    protected void setSaveResult( SaveResult saveResult )
            throws PersistenceManagerException {
        super.setSaveResult( saveResult );

        Hashtable appSaveResults =
                (Hashtable) saveResult.getObjectAssociationResult( APP_SAVE_NAME );
        // The map of AppInstance results may be empty.
        AppInstance app;
        SaveResult result;

        for ( int i=0; i < NON_MS_TYPES.length; i++ ) {
            AppType type = NON_MS_TYPES[i];
            result = (SaveResult) appSaveResults.get( type );
            // A result is applied only when present, and the app of that type is then expected to
            // be held.
            if ( result != null ) {
                app = (AppInstance) mAppInstances.get( type );
                app.setSaveResult( result );
            }
        }
    }

    void validate()
            throws HostDBException {
        validateVirtual();
        Host.validateName( getName() );
        Host.validateDescription( getDescription() );
        // Host overrides
        String[] names = mOverrideVars.getVarNames();
        for ( int i=0; i < names.length; i++ ) {
            Host.validateOverrideValue( mOverrideVars.getVarValue( names[i] ) );
        }
        // AppInstances
        Iterator apps = mAppInstances.values().iterator();
        AppInstance app;
        while ( apps.hasNext() ) {
            app = (AppInstance) apps.next();
            app.validate();
        }
    }

    /**
     * Virtual hosts are not allowed to have app instances.
     */
    private void validateVirtual()
            throws HostDBException {
        // A host is virtual when a parent ID is set, and such a host must hold no app instances.
        if ( isVirtual() && mAppInstances.size() > 0 ) {
            throw HostDBException.virtualHostApps();
        }
    }

    static void acquireHostLock()
            throws PersistenceManagerException {
        getHostDBLock().acquire();
    }

    static void releaseHostLock() {
        getHostDBLock().release();
    }

    /**
     * Each thread gets its own ThreadLock, but every one of them registers the same static
     * RESOURCE queue. So the lock excludes other threads, while nested acquire and release let one
     * thread re-enter. Each acquire must be matched by exactly one release on the same thread.
     */
    private static ThreadLock getHostDBLock() {
        ThreadLock result = (ThreadLock) LOCK.get();
        if ( result == null ) {
            result = new ThreadLock();
            LOCK.set( result );
        }
        return result;
    }

    /**
     * Per-thread wrapper of a Context over the shared RESOURCE. An acquire failure surfaces as
     * PersistenceManagerException; a release failure is treated as an internal error.
     */
    private static class ThreadLock {
        private Context mContext = new Context( "hostLock" );
        private ResourceID mResourceID = mContext.register( RESOURCE );

        public ThreadLock() {
        }

        public void acquire()
            throws PersistenceManagerException {
            try {
                mContext.acquireNested( mResourceID );
            } catch ( Exception e ) {
                throw new PersistenceManagerException();
            }
        }

        public void release() {
            try {
                mContext.releaseNested( mResourceID );
            } catch ( Exception e ) {
                throw new InternalError();
            }
        }
    }

    /**
     * Shared by all threads; this is the one resource every ThreadLock contends for.
     */
    private static final FIFOQueue RESOURCE = new FIFOQueue( 1 );

    /**
     * Holds each thread's ThreadLock, created on first use.
     */
    private static final ThreadLocal LOCK = new ThreadLocal();
}
