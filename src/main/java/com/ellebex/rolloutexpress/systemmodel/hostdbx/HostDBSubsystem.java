package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.DefaultConfiguration;
import com.ellebex.rolloutexpress.RequiredConfiguration;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.TransactionManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.util.enum_.NoSuchEnumException;
import com.ellebex.util.logger.Logger;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * HostDBSubsystem is the software subsystem that encapsulates all aspects
 * of the host database.
 */

public class HostDBSubsystem
        extends Subsystem
        implements Messages {

    private static final String DEFAULT_CONFIG_ENABLE_DUPLICATE_IPS = "false";
    private static final String DEFAULT_CONFIG_MS_CONNECTION_TYPE = "raw";

    /**
     * The two ms keys are required and have no default, so the constructor fails if either is
     * missing. Duplicate IPs default to false, and the connection type defaults to raw.
     */
    private static DefaultConfiguration[] sDefaultConfiguration
            = new DefaultConfiguration[] {
                new DefaultConfiguration("hostdb.enableDuplicateIPs",
                                         DEFAULT_CONFIG_ENABLE_DUPLICATE_IPS,
                                         "allow saving multiple hosts with the same ip addresses (true|false)"),
                new RequiredConfiguration("hostdb.ms.ipaddress",
                                          "master server ip address"),
                new RequiredConfiguration("hostdb.ms.port",
                                          "master server port"),
                new DefaultConfiguration("hostdb.ms.connectiontype",
                                         DEFAULT_CONFIG_MS_CONNECTION_TYPE,
                                         "master server connection type (raw|ssl)"),
        };

    private RoxAddress mMSRoxAddress;
    private boolean mEnableDuplicateIPs;
    private ConnectionType mMSConnectionType;

    /**
     * The registered listener and the notifier that forwards host updates
     * to it, if one is registered.
     */
    private HostUpdateListener mHostUpdateListener;
    /**
     * Forwards to the single registered listener. It reads mHostUpdateListener on every call, so a
     * later registration takes effect at the next event. With no listener registered, each call
     * does nothing.
     */
    private HostUpdateListener mHostUpdateNotifier
            = new HostUpdateListener() {
                public void validateHostAdded(Host host)
                        throws UpdateNotAcceptedException {
                    if (mHostUpdateListener != null) {
                        mHostUpdateListener.validateHostAdded(host);
                    }
                }

                public void hostAdded(Host host)
                        throws UpdateIncompleteException {
                    if (mHostUpdateListener != null) {
                        mHostUpdateListener.hostAdded(host);
                    }
                }

                public void validateHostDeleted(Host host)
                        throws UpdateNotAcceptedException {
                    if (mHostUpdateListener != null) {
                        mHostUpdateListener.validateHostDeleted(host);
                    }
                }
                
                public void hostDeleted(Host host)
                        throws UpdateIncompleteException {
                    if (mHostUpdateListener != null) {
                        mHostUpdateListener.hostDeleted(host);
                    }
                }
                
                public void validateHostUpdated(Host newHost, Host origHost)
                        throws UpdateNotAcceptedException {
                    if (mHostUpdateListener != null) {
                        mHostUpdateListener.validateHostUpdated(newHost,
                                                                origHost);
                    }
                }
                
                public void hostUpdated(Host newHost, Host origHost)
                        throws UpdateIncompleteException {
                    if (mHostUpdateListener != null) {
                        mHostUpdateListener.hostUpdated(newHost, origHost);
                    }
                }
            };
    private Vector mHostSetListeners = new Vector();
    /**
     * The three reservation maps must stay in step: name to ID, normalized address to ID, and ID
     * to its name and address. They are changed only while the host lock is held.
     */
    private Hashtable mHostToReservationCollection = new Hashtable();
    private Hashtable mAddressToReservationCollection = new Hashtable();
    private Hashtable mReservationToHostCollection = new Hashtable();
    private HostSetUpdateListener mHostSetUpdateNotifier
            = new HostSetUpdateListener() {
                public void hostSetAdded(HostSetID hostSetID)
                            throws UpdateNotAcceptedException {
                        // Listeners run in registration order. The first one that throws stops the
                        // rest from hearing about the change.
                        Iterator listeners = mHostSetListeners.iterator();
                        while (listeners.hasNext()) {
                            HostSetUpdateListener listener = 
                                    (HostSetUpdateListener)listeners.next();
                            listener.hostSetAdded(hostSetID);
                        }
                    }

                public void hostSetDeleted(HostSetID hostSetID)
                        throws UpdateNotAcceptedException {
                    Iterator listeners = mHostSetListeners.iterator();
                    while (listeners.hasNext()) {
                        HostSetUpdateListener listener = 
                                (HostSetUpdateListener)listeners.next();
                        listener.hostSetDeleted(hostSetID);
                    }
                }
            };

    /**
     * Assigned only at the end of a successful public constructor, so getInstance throws until
     * then.
     */
    private static HostDBSubsystem sInstance = null;

    /**
     * Private constructor does not accept an application.
     */
    private HostDBSubsystem() {}

    public HostDBSubsystem(Application app)
            throws ConfigurationException {

        super(app);

        try {
            // The port is read as an int. A bad address is reported as a ConfigurationException,
            // with the TransportException as its cause.
            setMSRoxAddress(new RoxAddress(getConfigMSIP(), getConfigMSPort()));
        } catch (TransportException e) {
            ROXMessage message = new ROXMessage("hostdb.INVALID_MS_ADDR_CONFIG");
            throw new ConfigurationException(message, e);
        }

        try {
            setMSConnectionType(ConnectionType.FACTORY.get(
                    getConfigMSConnectionType()));
        } catch (NoSuchEnumException e) {
            // The unrecognized configured value is passed as the message argument.
            throw new ConfigurationException("hostdb.INVALID_MS_CONNECTION_TYPE_CONFIG",
                                             e,
                                             new String[] { getConfigMSConnectionType() });
        }

        setEnableDuplicateIPs(getConfigEnableDuplicateIPs());
        
        // set static instance
        sInstance = this;
    }

    /**
     * Update config for master server app and validate app IP addresses.
     * This is needed outside of the constructor.
     */
    public void postInit()
            throws ConfigurationException {
        // Order matters. The master server app is rewritten with the configured address first, so
        // the duplicate-IP check runs against the address in effect.
        updateMasterServerConfig();
        validateAppIPs();
    }

    /**
     * This method updates the configuration for the Master Server app
     * on startup from the configured address and connection type.
     */
    private void updateMasterServerConfig()
            throws ConfigurationException {
        try {
            TransactionManager tm = 
                PersistenceManager.getInstance().getTransactionManager();

            // Runs in one transaction. Any PersistenceManagerException, including a
            // HostDBException, aborts startup as CANNOT_CONFIGURE_MS_APP.
            tm.transact(new Transaction() {
                public Object execute()
                        throws PersistenceManagerException {
                    trUpdateMasterServerConfig(getMSRoxAddress());
                    return null;
                }
            });
        } catch (PersistenceManagerException e) {
            ROXMessage message = new ROXMessage("hostdb.CANNOT_CONFIGURE_MS_APP");
            throw new ConfigurationException(message, e);
        }
    }
        
    private void trUpdateMasterServerConfig(RoxAddress msAddr)
            throws PersistenceManagerException {
        try {
            HostID msHostID = Host.MASTER_SERVER_ID;
            HostSQLOps.DEFAULT.execIncrUpdateCountByID(msHostID);

            AppInstance msApp = AppInstance.MASTER_SERVER_ID
                                           .getByIDQuery()
                                           .select();
            msApp.setRoxAddress(getMSRoxAddress());
            msApp.setConnectionType(getMSConnectionType());

            // Validates before saving, so an invalid configured address or connection type is
            // rejected before anything is written.
            msApp.validate();
            msApp.saveMS(msHostID);
        } catch (RPCException e) {
            throw HostDBException.unexpectedRPCException(e);
        }
    }

    /**
     * Only need this if we are NOT allowing duplicate ip addresses on the
     * network.
     *
     * Go through the apps and check for duplicate IP addresses.  If we
     * encounter any, we throw a ConfigurationException so that startup
     * fails, because a user needs to correct the data.
     */
    private void validateAppIPs()
            throws ConfigurationException {
        // When duplicates are allowed there is nothing to check.
        if (getEnableDuplicateIPs()) return;

        MultiAppInstanceQuery appsWithDupIPs =
                MultiAppInstanceQuery.byDuplicateIP();

        try {
            // Any existing duplicate stops startup, so the data must be corrected before the
            // server will start.
            if (appsWithDupIPs.selectExists()) {
                ROXMessage message = new ROXMessage("hostdb.STARTUP_DUPLICATE_IPS");
                throw new ConfigurationException(message);
            }
        } catch (PersistenceManagerException e) {
            ROXMessage message = new ROXMessage("hostdb.ERROR_VALIDATING_IPS");
            throw new ConfigurationException(message, e);
        } catch (RPCException e) {
            ROXMessage message = new ROXMessage("hostdb.ERROR_VALIDATING_IPS");
            throw new ConfigurationException(message, e);
        }
    }

    /**
     * Return the static array of configuration properties.
     *
     * @return The array of configuration properties for the host database
     *         subsystem.
     */
    protected DefaultConfiguration[] getDefaultConfiguration() {
        return sDefaultConfiguration;
    }

    public boolean getConfigEnableDuplicateIPs()
            throws ConfigurationException {
        return getConfigurationAsBoolean("hostdb.enableDuplicateIPs");
    }

    public String getConfigMSIP()
            throws ConfigurationException {
        return getConfigurationAsString("hostdb.ms.ipaddress");
    }

    public int getConfigMSPort()
            throws ConfigurationException {
        return getConfigurationAsInt("hostdb.ms.port");
    }

    public String getConfigMSConnectionType()
            throws ConfigurationException {
        return getConfigurationAsString("hostdb.ms.connectiontype");
    }

    RoxAddress getMSRoxAddress() {
        return mMSRoxAddress;
    }

    private void setMSRoxAddress(RoxAddress MSRoxAddress) {
        mMSRoxAddress = MSRoxAddress;
    }

    boolean getEnableDuplicateIPs() {
        return mEnableDuplicateIPs;
    }

    private void setEnableDuplicateIPs(boolean enableDuplicateIPs) {
        mEnableDuplicateIPs = enableDuplicateIPs;
    }

    ConnectionType getMSConnectionType() {
        return mMSConnectionType;
    }

    private void setMSConnectionType(ConnectionType MSConnectionType) {
        mMSConnectionType = MSConnectionType;
    }

    /**
     * Allows dependent subsystems or non-subsystems to listen for all
     * host updates.  Only one listener is kept; registering replaces
     * any previous one.
     */
    public void registerHostUpdateListener(
                    HostUpdateListener listener) {
        // Passing null turns host update notifications off, because the notifier skips a null
        // listener.
        mHostUpdateListener = listener;
    }
    
    /**
     * Used internally to allow listener to be notified of updates to
     * hosts.
     */
    HostUpdateListener getHostUpdateNotifier() {
        return mHostUpdateNotifier;
    }
    
    /**
     * Allows outside subsystems or components to listen for host sets
     * being added or deleted.
     */
    public void addHostSetUpdateListener(HostSetUpdateListener listener) {
        // Duplicates are not rejected. A listener added twice is notified twice and needs two
        // removals.
        mHostSetListeners.add(listener);
    }
    
    /**
     * Allows outside subsystems to remove themselves from the listener
     * list.
     */
    public boolean removeHostSetUpdateListener(HostSetUpdateListener listener) {
        return mHostSetListeners.remove(listener);
    }

    /**
     * Reserves the specified host name and IP address pair in a cache.
     * The reservations live in memory for the life of this subsystem.
     *
     * @param inName The name of the host that is being program-generated,
     *             cannot be null or an empty string.
     * @param inAddress The address of the host that is being program-generated,
     *                may be null to indicate no address exists yet.
     * @return a new reservation ID for the given host name and address.
     * @throws PersistenceManagerException if this name or address has
     *                                     already been reserved or exists in
     *                                     the database, or if a db issue
     *                                     arises while validating the
     *                                     reservation.
     * @throws TransportException if the address cannot be presented as a
     *                            raw ip string.
     * @see #releaseReservation(HostReservationID)
     * @see #isReservedHostName(String)
     * @see #isReservedHostAddress(String)
     */
    public HostReservationID reserveHost(String inName, String inAddress)
                throws PersistenceManagerException,
                       TransportException {
        // fail fast for invalid input
        if (inName == null
            || inName.length() == 0) {
            // A null or empty name fails with NullPointerException before the lock is taken.
            throw new NullPointerException();
        }

        // normalize the address to its raw ip string
        String address = inAddress; // defaults to null
        if (address != null) {
           // Port 0 is irrelevant here. Only the ip string is kept, so reservations are keyed by
           // RoxAddress's ip string rather than the caller's text. An unparsable address throws
           // TransportException before the lock is taken.
           address = new RoxAddress(inAddress, 0).ipString();
        }

        // Holding the host lock makes the check and the three puts a single step for other holders
        // of the lock. Two callers therefore cannot both reserve the same name or address.
        HostImpl.acquireHostLock();
        try {
            // check for validity of name and address
            if (mHostToReservationCollection.containsKey(inName)
                || SingleHostQuery.byName(inName)
                                  .selectExists()) {
                throw HostDBException.reservationConflict();
            } else if (address != null
                && address.length() > 0
                && (mAddressToReservationCollection.containsKey(address)
                || MultiAppInstanceQuery
                        .byIPNotHost(HostID.generateID(), address)
                        .selectExists())) {
                throw HostDBException.reservationConflict();
            }

            // valid -- save in collection
            HostReservationID newReservation = HostReservationID.generateID();

            mHostToReservationCollection.put(inName, newReservation);
            if (address != null && address.length() > 0) {
                mAddressToReservationCollection.put(address, newReservation);
            }
            // The tuple keeps the normalized address, so releaseReservation removes the same key
            // that was put.
            mReservationToHostCollection.put(
                    newReservation, new HostAddressTuple(inName, address));

            return newReservation;
        } catch (RPCException e) {
            throw HostDBException.unexpectedRPCException(e);
        } finally {
            // Released on every path, including after a conflict or an RPC exception.
            HostImpl.releaseHostLock();
        }
    }

    /**
     * Releases the specified reservation for the indicated name and address
     * pair.
     *
     * @param inID The HostReservationID for the reservation to release, must
     *             not be null.
     * @throws PersistenceManagerException if there is no valid reservation
     *                                     for the given ID.
     */
    public void releaseReservation(HostReservationID inID)
                throws PersistenceManagerException {
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Releasing reservation: " + inID, this);
        }

        // fail fast
        if (null == inID) {
            throw new NullPointerException();
        }

        HostImpl.acquireHostLock();
        // Runs under the host lock, so a release cannot interleave with the check and puts in
        // reserveHost.
        try {
            // retrieve corresponding HA tuple if it exists
            HostAddressTuple tuple
                    = (HostAddressTuple)mReservationToHostCollection
                            .remove(inID);
         
            // confirm existence of the requested reservation 
            if (null == tuple) {
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("No reservation to release - not allowed!",
                                 this);
                }
                // An unknown or already released ID throws ReservationNotFoundException, and the
                // name and address maps are left untouched.
                throw HostDBException.noReservation();
            }

            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Releasing reservation for " + tuple + " ("
                                     + inID + ")",
                             this);
            }

            // remove tuple components from the other collections
            mHostToReservationCollection.remove(tuple.getName());
            // Matches reserveHost, which leaves null addresses out of the address map. An empty
            // address was never put there, so removing it does nothing.
            if (null != tuple.getAddress()) {
                mAddressToReservationCollection.remove(tuple.getAddress());
            }
        } finally {
            HostImpl.releaseHostLock();
        }
    }

    /**
     * Convenience method determines if the host name given is currently
     * reserved in the mHostToReservationCollection.  Not synchronized.
     * @param inName The name of the host that should be checked
     * @return <code>true</code> if host is currently reserved,
     *         <code>false</code> otherwise.
     */
     boolean isReservedHostName(String inName) {
        // Reads without the host lock, so the answer can change before the caller acts on it.
        return mHostToReservationCollection.containsKey(inName);
    }

    /**
     * Convenience method determines if the host address given is currently
     * reserved in the mAddressToReservationCollection.  Not synchronized.
     * @param inAddress The address of the host that should be checked
     * @return <code>true</code> if address is currently reserved,
     *         <code>false</code> otherwise.
     */
    boolean isReservedHostAddress(String inAddress) {
        return mAddressToReservationCollection.containsKey(inAddress);
    }

    /**
     * Used internally to allow listeners to be notified of updates to
     * host sets.
     */
    HostSetUpdateListener getHostSetUpdateNotifier() {
        return mHostSetUpdateNotifier;
    }

    /**
     * Used to retrieve the MachineInfo object from the machine representing
     * the given hostID, via an RPC call to the host's remote agent.
     */
    MachineInfo getMachineInfo(HostID hostID)
            throws PersistenceManagerException {
        try {
            Host h = hostID.getByIDQuery().select();

            // The call goes to the host's remote agent. RPC failures come back as HostDBException.
            RoxAddress addr = h.getRARoxAddress();

            MachineInfoManager mim
                    = (MachineInfoManager)getApplication()
                            .getRPCInterface(addr, MachineInfoManager.class);

            return mim.getMachineInfo();
        } catch (RPCException e) {
            throw HostDBException.unexpectedRPCException(e);
        }
    }

    /**
     * Sets up this subsystem's RPCInterface services on the given RPCManager.
     */
    public static void registerAgentServices(RPCManager rpc, Application app)
            throws RPCException {
        // Registers, on the agent side, the implementation that getMachineInfo calls remotely.
        rpc.registerService(MachineInfoManager.class,
                new MachineInfoManagerImpl(app));
    }

    /**
     * Remote interface to fetch current <code>MachineInfo</code> for some
     * remote host.
     */
    private static interface MachineInfoManager
                             extends RPCInterface {
        public MachineInfo getMachineInfo()
                    throws RPCException;
    }

    /**
     * Simple implementation of the MachineInfoManager that simply returns
     * MachineInfo objects
     */
    private static class MachineInfoManagerImpl
                             implements MachineInfoManager {
        private Application mApp;

        public MachineInfoManagerImpl(Application app) {
            mApp = app;
        }

        public MachineInfo getMachineInfo() {
            // Built from this process's system properties on each call, so it describes the
            // machine that serves the RPC.
            return MachineInfo.createFromSystemProps(mApp);
        }
    }
    
    public static HostDBSubsystem getInstance()
            throws HostDBException {
        // Throws a system error instead of returning null when no subsystem has been constructed.
        if (sInstance == null) {
            throw HostDBException.noHostDBSubsystem();           
        }
        return sInstance;
    }

    /**
     * HostAddressTuple implements a class that holds on to the relationship
     * between host names and host addresses.
     */
    private static final class HostAddressTuple {
        private String mName;
        private String mAddress;

        /* private constructor so the only way an instance gets created
         * is by calling reserveHost() above
         */
        private HostAddressTuple(String inName, String inAddress) {
            mName = inName;
            mAddress = inAddress;
        }

        /**
         * Returns the name of the host for which this tuple contains
         * the host name and corresponding address.
         *
         * @return the name of the host for which this tuple contains
         *         the host name and corresponding address.
         */
        private String getName() {
            return mName;
        }

        /**
         * Returns the address of the host for which this tuple contains
         * the host name and corresponding address.
         *
         * @return the address of the host for which this tuple contains
         *         the host name and corresponding address.
         */
        private String getAddress() {
            return mAddress;
        }

        /**
         * Convenience/debugging method that prints out a textual
         * description of this tuple object.  Simple one:
         *
         * <p>name: host-1.example address: &lt;none specified&gt;
         *
         * @return String containing name, address fields of this
         *         instance.
         */
        public String toString() {
            StringBuffer output = new StringBuffer();
            output.append("name: " + getName() + " address: ");
            if (getAddress() == null) {
                output.append("<none specified>");
            } else {
                output.append(getAddress());
            }
            return output.toString();
        }
    }
}
