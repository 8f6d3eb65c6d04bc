package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.SaveResult;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;

/**
 * Persistent implementation of an application instance.  Fundamental
 * parameters of an application instance include the connection type,
 * listen port, ip address, application parameters, the host it belongs
 * to and its parent application instance.
 * <p>
 * Instances are normally accessed through the {@link AppInstance} view,
 * which copies the implementation before it is modified.
 */
class AppInstanceImpl
    extends PersistentBean
    implements Cloneable
{
    // **************************************
    // Constructors
    // **************************************

    AppInstanceImpl () {}

    AppInstanceImpl (AppType appType)
    {
        // The type is set only at construction and setType rejects null. The no-argument
        // constructor leaves it unset.
        setType (appType);
    }

    /**
     * Get the id of this app instance.
     */
    AppInstanceID getID()
    {
        return (AppInstanceID)getObjectID();
    }

    /**
     * Get the update count for this object.
     */
    protected int getUpdateCount() { return super.getUpdateCount (); }
    
    protected void setUpdateCount (int count) { super.setUpdateCount (count); }

    // **************************************
    // Type
    // **************************************

    /**
     * Type of application this represents.
     */
    AppType getType() { return mType; }

    private void setType (AppType type) {
        if (type == null) {
            throw new NullPointerException();
        }
        mType = type;
    }

    private AppType mType;

    // **************************************
    // Connection Type
    // **************************************

    private ConnectionType mConnectionType = ConnectionType.RAW;
    
    /**
     * Get the connection type that this app instance uses to communicate.
     */
    ConnectionType getConnectionType() 
    { return mConnectionType; }
    
    /**
     * Set the connection type that this app instance uses to communicate.
     *
     * @param connectionType The connection type.
     */
    void setConnectionType(ConnectionType connectionType)
    { 
        // Null is rejected because validatePort calls equals on the connection type.
        if (connectionType == null) {
            throw new NullPointerException();
        }
        mConnectionType = connectionType;
    }
    
    // **************************************
    // RoxAddress
    // **************************************

    private RoxAddress mRoxAddress;

    /**
     * Get the ROX address of this app instance.
     */
    RoxAddress getRoxAddress() 
    {
        // Built lazily from the numeric IP and port, then cached. setPort and setIPAddress clear
        // the cache so it is rebuilt after either changes.
        if (mRoxAddress == null) {
            mRoxAddress = new RoxAddress(getIPAddress(), getPort());
        }
        return mRoxAddress;
    }

    /**
     * Set the ROX address of this app instance.
     *
     * @param roxAddress The ROX address.
     */
    void setRoxAddress(RoxAddress roxAddress) 
    {
        // The given address is stored last because setPort and setIPAddress each clear
        // mRoxAddress. The IP string comes from the same address, so all three fields stay in
        // step.
        setPort(roxAddress.getPort());
        setIPAddress(roxAddress.getIPAddress());
        setIPAddressString(roxAddress.ipString());
        mRoxAddress = roxAddress;
    }

    // **************************************
    // Port
    // **************************************

    /**
     * Get the port number this app instance is communicating on.
     */
    int getPort() { return mPort; }
    
    /**
     * Set the port number this app instance is communicating on.
     */
    private void setPort (int port) {
        mPort = port;
        // The cached address was built from the old port.
        mRoxAddress = null;
    }
    
    private int mPort = 0;
    
    // **************************************
    // IPAddress
    // **************************************

    private int getIPAddress() { return mIPAddress; }

    private void setIPAddress(int IPAddress) {
        mIPAddress = IPAddress;
        // The cached address was built from the old numeric IP.
        mRoxAddress = null;
    }
    
    private int mIPAddress = 0;
    
    // **************************************
    // IPAddressString
    // **************************************

    String getIPAddressString() { return mIPAddressString; }

    /**
     * Leaves the cache alone; the RoxAddress is built from the numeric IP only.
     */
    private void setIPAddressString(String IPAddressString) {
        mIPAddressString = IPAddressString;
    }

    /**
     * validate checks this string form, not the numeric IP.
     */
    private String mIPAddressString = "0.0.0.0";

    // **************************************
    // Parameters
    // **************************************

    String getParameters() { return mParameters; }

    /**
     * null is stored as the empty string, so getParameters never returns null.
     */
    void setParameters(String parameters) {
        if (parameters == null) {
            mParameters = "";
        }
        else {
            mParameters = parameters;
        }
    }

    private String mParameters = "";
    
    // **************************************
    // Host id
    // **************************************

    HostID getHostID() { return mHostID; }

    /**
     * Set only when saving or applying a save result. A data clone clears it.
     */
    private void setHostID (HostID hostID) {
        mHostID = hostID;
    }

    private HostID mHostID;

    // **************************************
    // Parent id
    // **************************************

    AppInstanceID getParentID() { return mParentID; }

    void setParentID(AppInstanceID parentID) {
        mParentID = parentID;
    }

    private AppInstanceID mParentID;


    // *********************************
    // Object methods
    // *********************************

    /**
     * Creates a shallow clone of this <code>AppInstanceImpl</code>.
     */
    protected Object clone () {
        try {
            // Shallow: the RoxAddress, IDs and strings are shared with the clone. The setters
            // replace these references and never change them.
            return super.clone ();
        }
        catch (CloneNotSupportedException e) {
            // Should never happen!
            throw new InternalError ();
        }
    }

    /**
     * Creates a data clone of this <code>AppInstanceImpl</code>, without
     * the host id.
     */
    protected Object getObjectDataClone () {
        try {
            AppInstanceImpl result = (AppInstanceImpl) super.getObjectDataClone ();
            // A data clone belongs to no host until it is saved again.
            result.setHostID (null);
            return result;
        }
        catch (CloneNotSupportedException e) {
            // Should never happen!
            throw new InternalError ();
        }
    }

    // *********************************
    // Save and Set Save Result
    // *********************************

    void validate()
        throws HostDBException
    {
        // Validate the port number.
        AppInstance.validatePort(getPort(), getConnectionType());

        // Validate the IP address.
        AppInstance.validateIPAddress(getIPAddressString());

        // Validate parent id.
        AppInstance.validateParentID(getParentID(), getType());
            
        // Validate connection type has correct value for app type.
        AppInstance.validateConnectionType(getConnectionType(), getType());
    }

    /**
     * Creates a complete view of this <code>AppInstanceImpl</code>
     */
    AppInstance getCompleteView()
    {
        // Wraps this impl without copying, so the view's first write clones it.
        return new AppInstance(this);
    }

    /**
     * @see PersistentBean#saveMS
     */
    protected void saveMS(HostID hostID) throws PersistenceManagerException
    {
        // Check that the iPaddress is unique if so required.
        validateIPAddressMS(hostID, getIPAddressString());
    
        // Make sure parent type is right.
        validateParentMS();

        // Save host id
        setHostID(hostID);
        
        // Reached only after both checks pass. A rejected save leaves the earlier host id in
        // place. The superclass receives null rather than the host id.
        super.saveMS(null);
    }

    /**
     * Container for save results, carrying the host id.
     */
    private static class AppSaveResult extends SaveResult {
        AppSaveResult (AppInstanceImpl app) {
            super(app);
            // Captured here so setSaveResult can copy the host id back into the impl.
            setHostID(app.getHostID());
        }
        private AppSaveResult() {}

        private HostID getHostID() {
            return mHostID;
        }

        private void setHostID(HostID hostID) {
            mHostID = hostID;
        }

        private HostID mHostID;
    }

    /**
     * @see PersistentBean#createSaveResult
     */
    protected SaveResult createSaveResult() throws PersistenceManagerException {
        return new AppSaveResult(this);
    }

    /**
     * @see PersistentBean#setSaveResult
     */
    protected void setSaveResult(SaveResult saveResult) 
        throws PersistenceManagerException 
    {
        super.setSaveResult(saveResult);
        // Works only with a result made by createSaveResult of an AppInstanceImpl. Any other
        // SaveResult fails with ClassCastException.
        AppSaveResult appSaveResult = (AppSaveResult) saveResult;
        setHostID(appSaveResult.getHostID());
    }

    /**
     * Throw an exception if there is another app in the HostDB with the
     * specified ip address on a different host, unless duplicate IPs
     * are enabled.
     */
    private void validateIPAddressMS (HostID hostID, String ip) 
        throws PersistenceManagerException {
        // With duplicates enabled no query is run at all.
        if (HostDBSubsystem.getInstance().getEnableDuplicateIPs() == true) {
            return;
        }
        try {
            // Only apps on other hosts count, so apps on one host may share an IP.
            MultiAppInstanceQuery otherAppsWithIP =
                MultiAppInstanceQuery.byIPNotHost(hostID, ip);
            if (otherAppsWithIP.selectExists() == true) {
                throw HostDBException.duplicateAppIP (ip);
            }
        }
        catch (RPCException e) {
            // RPC failures are reported as HostDBException, within the declared
            // PersistenceManagerException.
            throw HostDBException.unexpectedRPCException(e);
        }
    }

    /**
     * Throw an exception if the app type of the parent is inappropriate.
     * If there is no parent object HostDBException is thrown.
     * This method will do nothing if the parentID is null.
     */
    private void validateParentMS () 
        throws PersistenceManagerException {
        AppInstanceID parentID = getParentID();
        // Whether a parent is required is checked in validate. Here only an existing parent is
        // checked.
        if (parentID == null) {
            return;
        }
        try {
            AppInstance parent = parentID.getByIDQuery().select();
            // An RA instance may not be a parent; any other type may.
            if (AppType.RA.equals(parent.getType())) {
                throw HostDBException.invalidAppParentType();
            }
        }
        catch (RPCException e) {
            throw HostDBException.unexpectedRPCException(e);
        }
        catch (NoResultsFoundException e) {
            // A parent id that names no stored instance is rejected as a missing parent.
            throw HostDBException.noAppParent();
        }
    }
}
