package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.SaveResult;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.util.Validate;

/**
 * View class for application instance information from the hostdb.
 * The underlying {@link AppInstanceImpl} is copied before the first
 * modification made through this view.
 */
public class AppInstance
    implements HostIDHaver, RPCSerializable
{
    // The underlying implementation
    private AppInstanceImpl mAppInstance;

    // only for internal use
    private AppInstance() { }

    // Determines if mAppInstance is private or not
    private boolean mAppInstanceIsCopy;

    /**
     * Creates a new <code>AppInstance</code>, of the specified type.
     * @param appType The type of the application instance
     */
    public AppInstance (AppType appType)
    {
        setAppInstance(new AppInstanceImpl(appType));
        // A freshly built impl belongs to this view alone, so setters may write to it without
        // copying.
        mAppInstanceIsCopy = true;
    }

    /**
     * Create a view of the specified <code>AppInstanceImpl</code>.
     *
     * @param   appInstance   The app instance implementation to
     *            create the view from.
     */
    AppInstance (AppInstanceImpl appInstance)
    {
        setAppInstance(appInstance);
        // The impl may be shared with its creator. It is cloned on the first write through this
        // view and never changed in place.
        mAppInstanceIsCopy = false;
    }

    // convenience methods for accessing app instance
    private AppInstanceImpl getAppInstance() { return mAppInstance; }
    private void setAppInstance(AppInstanceImpl appInstance)
    {
        mAppInstance = appInstance;
    }

    private AppInstanceImpl getMutableAppInstance() {
        if (mAppInstanceIsCopy == false) {
            // Copy-on-write: every setter goes through here, so a shared impl is cloned once and
            // later writes reuse the private copy. The clone is shallow, but the setters replace
            // the referenced objects rather than changing them.
            setAppInstance((AppInstanceImpl) getAppInstance().clone());
            mAppInstanceIsCopy = true;
        }
        return getAppInstance();
    }

    public ObjectID getObjectID() {
        // The object identity of this view is the AppInstanceID.
        return getID();
    }
    
    /**
     * Get the id of this app instance.
     */
    public AppInstanceID getID() { return getAppInstance().getID(); }

    /**
     * Type of application this represents.
     */
    public AppType getType() { return getAppInstance().getType(); }
    
    /**
     * Get the connection type that this app instance uses to communicate.
     */
    public ConnectionType getConnectionType() 
    { return getAppInstance().getConnectionType(); }
    
    /**
     * Set the connection type that this app instance uses to communicate.
     *
     * @param connectionType The connection type.
     */
    public void setConnectionType(ConnectionType connectionType) 
    { getMutableAppInstance().setConnectionType(connectionType); }
    
    /**
     * Get the host this app instance is running on.
     */
    public HostID getHostID() { return getAppInstance().getHostID(); }
    
    /**
     * Get the ROX address of this app instance.
     */
    public RoxAddress getRoxAddress() 
    {
        return getAppInstance().getRoxAddress();
    }

    /**
     * Set the ROX address of this app instance.
     *
     * @param roxAddress The ROX address.
     */
    public void setRoxAddress(RoxAddress roxAddress) 
    { getMutableAppInstance().setRoxAddress(roxAddress); }

    /**
     * Get the ip address in string form
     */
    public String getIPAddress() { return getAppInstance().getIPAddressString(); }
    
    /**
     * Get the port number this app instance is running on.
     */
    public int getPort() { return getAppInstance().getPort(); }

    /**
     * Get the parameters for this app instance.
     */
    public String getParameters() { return getAppInstance().getParameters(); }
    
    /**
     * Set the parameters for this app instance.
     */
    public void setParameters(String parameters) 
    { getMutableAppInstance().setParameters(parameters); }
    
    /**
     * Get this app instance's parent id.
     */
    public AppInstanceID getParentID() { return getAppInstance().getParentID(); }

    /**
     * Set this app instance's parent id.
     */
    public void setParentID(AppInstanceID parentID) 
    { getMutableAppInstance().setParentID(parentID); }
    
    /**
     * Get the update count for this <code>AppInstance</code>.
     *
     * @return the update count
     */
    public int getUpdateCount()
    { return getAppInstance().getUpdateCount(); }

    /**
     * Set the update count for this <code>AppInstance</code>.
     *
     * @param updateCount The new update count.
     */
    public void setUpdateCount(int updateCount)
    { getMutableAppInstance().setUpdateCount(updateCount); }

    // ********************************
    // Object methods
    // ********************************

    /**
     * Creates a clone of the data in this <code>AppInstance</code>.
     * The host id is not retained in the clone.
     *
     * @return  a clone of this <code>AppInstance</code>
     */
    public AppInstance getDataClone() {
        // The data clone has no host id. The new view counts it as shared, so its first write
        // clones it once more.
        return new AppInstance((AppInstanceImpl) getAppInstance().
                               getObjectDataClone());
    }

    /**
     * Obtains a shallow clone of this <code>AppInstance</code>.
     */
    public Object clone () {
        if (mAppInstanceIsCopy == true) {
            // A private impl is cloned so the two views never share something one of them writes
            // to. A shared impl can be shared again, because neither view writes to it without
            // copying first.
            return new AppInstance((AppInstanceImpl) getAppInstance().clone());
        }
        else {
            return new AppInstance(getAppInstance());
        }
    }

    /**
     * Validate the data for this <code>AppInstance</code>, throwing
     * an exception if there is a problem with the data.
     */
    public void validate()
        throws HostDBException
    {
        getAppInstance().validate();
    }

    /**
     * Validate the application port.
     *
     */
    public static void validatePort(int port, 
                                    ConnectionType connectionType)
        throws HostDBException {
 
        // SSH ports follow a different rule and raise a different exception from RAW and SSL
        // ports. connectionType must not be null.
        if (connectionType.equals(ConnectionType.SSH)) {
            if (!Validate.isValidSSHPort(port))
                throw HostDBException.invalidAppSSHPort(port);
        }
        else {
            if (!Validate.isValidPort(port))
                throw HostDBException.invalidAppRawPort(port);
        }
    }

    /**
     * Validate the connection type.
     *
     */
    public static void validateConnectionType(ConnectionType connectionType,
                                              AppType appType)
        throws HostDBException {

        // Only MS instances are limited to RAW or SSL. Every other app type accepts any connection
        // type.
        if (AppType.MS.equals(appType)) {
            if (!ConnectionType.RAW.equals(connectionType) &&
                !ConnectionType.SSL.equals(connectionType)) {
                throw HostDBException.invalidMSConnectionType(connectionType);
            }
        }
    }

    /**
     * Validate the application IP Address.
     *
     */
    public static void validateIPAddress(String addr)
        throws HostDBException {
 
        if (!Validate.isValidIPAddress(addr))
            throw HostDBException.invalidAppIPAddress(addr);
    }

    /**
     * Validate the application parent id.  Verify according to
     * the type of application.
     *
     */
    public static void validateParentID(AppInstanceID parentID, 
                                        AppType appType)
        throws HostDBException {
        // An MS instance must have no parent, and every other type must name one.
        if (appType.equals(AppType.MS)) {
            if (parentID != null)
                throw HostDBException.invalidMSAppParentID(parentID);
        }
        else {
            if (parentID == null)
                throw HostDBException.emptyAppParentID();
        }
    }

    /**
     * MASTER_SERVER_ID is a well known ID that is shared across all
     * systems.
     */
    public final static AppInstanceID MASTER_SERVER_ID =
        new AppInstanceID("010010001024-0000000000000-00001-0000000006");

    // ********************************
    // Package protected methods
    // ********************************

    /**
     * Save this app instance under the specified host id.  This should
     * only be called internally.
     *
     * @param   hostID   the host to save this app instance underneath
     */
    void saveMS (HostID hostID)
        throws PersistenceManagerException
    {
        // Goes through the mutable copy because saving stores the host id into the impl.
        getMutableAppInstance().saveMS(hostID);
    }

    /**
     * Creates a save result for this object once it has been saved.
     */
    SaveResult createSaveResult()
        throws PersistenceManagerException
    {
        return getAppInstance().createSaveResult();
    }

    /**
     * Updates this object using save result returned from the database after
     * it is saved.
     */
    void setSaveResult(SaveResult saveResult)
        throws PersistenceManagerException 
    {
        // Also writes into the impl, so a shared impl is copied first.
        getMutableAppInstance().setSaveResult(saveResult);
    }
}
