package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.ConnectionType;
import com.ellebex.util.logger.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The class is responsible for managing the connections inside 
 * a transport layer.  This class manage's the connection-pool
 * and creates receive threads for incoming connections
*/
public final class ConnectionManager {
 
    private TransportManager tManager;
    /**
     * Read once from the NetSubsystem configuration; later configuration changes don't reach an
     * existing manager.
     */
    public final int CONNECTION_HANDSHAKE_TIMEOUT;
    public final int CONNECTION_SERVER_BACKLOG;
    public final int CONNECTION_TIMEOUT_TASK_RANGE;
    /**
     * Threads registered before startAllThreads wait here. The vector is never emptied;
     * threadsStarted keeps them from starting twice.
     */
    private Vector threadsForStart = new Vector();
    private boolean threadsStarted = false;
    /**
     * Keyed by each Connection's remote id, so there is one entry per id. Guarded by its own
     * monitor, not by this.
     */
    private Hashtable remoteConnections = new Hashtable();
    private ClientConnectionManager clientConnManager;
    private ServerConnectionManager serverConnManager;
    private StdIOConnectionManager ioConnManager;
    // Endpoints to consider as local, once for each user: connections to different destinations may
    // share a local port, and releasing one of them must leave the port local for the others.
    private Vector localConnections = new Vector();
    /**
     * Set once in shutdownConnections under the remoteConnections lock. After that, add and get
     * calls throw ShutdownInitiated.
     */
    private boolean shutdownInitiated = false;
    
    private SSLFactory mSSLFactory; // Encapsulates SSL keystore and truststore
    /**
     * True for the client and server create methods. It stays false for createForLocal, so
     * getSSLFactory refuses there.
     */
    private boolean mInitializeSSL = false;

   
    /**
     * Create a connection manager for a client node.
     * @param nss The NetSubsystem that is making this request
     * @param tMgr The TrasnportManager that this request is linked to
     * @param inStream The Input stream to the parent for communication.  This can be null if in Server node.
     * @param outStream the Output stream for sending messages.  This can be null if in Server node.
     * @param localAddress The local address of the stream.
     * @param remoteAddress The remoteAddress that is the stream destination.
     * 
    */
    static ConnectionManager create(NetSubsystem nss, TransportManager tMgr, 
    			                    InputStream inStream, OutputStream outStream, RoxAddress localAddress,
                                    RoxAddress remoteAddress) throws TransportException, ConfigurationException {
                                    	
    	ConnectionManager cMgr = new ConnectionManager(nss, tMgr);
    	cMgr.mInitializeSSL = true;
    	// Client node: it opens no server sockets, and traffic to the parent runs over the given
    	// streams.
    	cMgr.serverConnManager = null;
    	cMgr.ioConnManager = 
    			new StdIOConnectionManager(cMgr, tMgr.getRouteTable(), inStream, outStream, localAddress, 
    					                   remoteAddress, nss);
    	
    	// The default route is always through the parent
    	tMgr.getRouteTable().setDefaultRoute(remoteAddress);
    	return cMgr;				               	
    }
        
    
    /**
     * Create a Connection Manager for a server node, which implies
     * a referrence to its serverManager and a client connection manager
     * @param nss The NetSubsystem object making this request.
     * @param tMgr The TransportManager object
     * @param noMultipleServerConn used to set the value of whether I want to ignore new requests to server connections once an agent
     * connection has already been started by a module server. 
    */
    static ConnectionManager create(NetSubsystem nss, TransportManager tMgr, boolean noMultipleServerConn) 
    					throws ConfigurationException, TransportException {
    	
        ConnectionManager cMgr = new ConnectionManager(nss, tMgr);

    	// Always make sure to initialize SSL context if this
    	// is a hop server
        cMgr.mInitializeSSL = true;
        
        // Create a server connection manager for this server.
        cMgr.serverConnManager = new ServerConnectionManager(cMgr, tMgr.getRouteTable(), 
									                         noMultipleServerConn);
        cMgr.ioConnManager = null;
        return cMgr;
    }
    
    /**
     * Create a ConnectionMananger for a local client node(cltws).
     * This becomes the default parent node, this means it does not operate
     * in either of the server mode.
     * @param nss The NetSubsystem object that is making this ConnectionManager
     * @param tMgr The TransportManager that is using this connection manager
    */
    static ConnectionManager createForLocal(NetSubsystem nss, TransportManager tMgr)
                                  throws ConfigurationException, TransportException{
        ConnectionManager cMgr = new ConnectionManager(nss, tMgr);        
        // Local node: it neither listens nor uses streams. mInitializeSSL stays false, so SSL
        // setup fails with TRNS_SSL_NOT_CONFIGURED.
        cMgr.serverConnManager = null;
        cMgr.ioConnManager = null;
        return cMgr;
    }

    private ConnectionManager(NetSubsystem nss, TransportManager tMgr) throws ConfigurationException,
                                                                     TransportException{

        // These finals are set before anything can read them; the handler classes read the backlog
        // field directly.
        CONNECTION_HANDSHAKE_TIMEOUT = nss.getConfigConnectionHandshakeTimeout();
        CONNECTION_SERVER_BACKLOG = nss.getConfigConnectionServerBacklog();
        CONNECTION_TIMEOUT_TASK_RANGE = nss.getConfigConnectionTimeoutTaskRange();
        this.tManager = tMgr;
        // The timeout task is scheduled before the create methods fill in the server and stream
        // managers. It only reads remoteConnections.
        clientConnManager = new ClientConnectionManager(nss, this);

        // Run a task that keeps checking for connection timeouts
        nss.getScheduler().scheduleTask(new TimeOutConnections(), 
                                          nss.getConfigConnectionTimeoutTaskInterval());
    }

    
    /**
     * Add a client connection to this connection-manager that allows 
     * user to connect to the specific address in future using the
     * connection type given in the setup attribute.
     *
     * @param csa relates a ConnectionSetupAttribute needed for default parameters
     * @exception TransportException When I/O errors have occurred.
    */
    public void addClientConnection(ConnectionSetupAttribute csa) throws TransportException {
        if(shutdownInitiated)
            throw new ShutdownInitiated();
        // Setup attributes and routes are keyed by address and port only, so attributes for the
        // same endpoint share one static route.
        RoxAddress ra = new RoxAddress(csa.getAddress(), csa.getPort());
        if (Logger.isDebugEnabled(this))
            Logger.debug("Add conn:" + csa, this);
        clientConnManager.addConnectionSetupAttribute(ra, csa);
        // A route to itself: this endpoint is reached directly rather than through another hop.
        tManager.getRouteTable().addStaticRoute(ra, ra);        
        // SSL is set up now rather than at first connect, so a manager without SSL fails here.
        if (ConnectionType.SSL.equals(csa.getConnectionType())) {
        	// Initialize(if not already) SSL context for this client
            getSSLFactory();
        }	
    }
    
    /**
     * Remove the client connection that was added before with the
     * address,port and type specified in parameters.
     *
     * @param csa
    */
    public void removeClientConnection(ConnectionSetupAttribute csa) 
                                             throws TransportException {
        // There is no shutdown check, so removal still works after shutdownConnections.
        RoxAddress ra = new RoxAddress(csa.getAddress(), csa.getPort());
        if (Logger.isDebugEnabled(this))
            Logger.debug("Remove conn:" + csa, this);
        clientConnManager.removeConnectionSetupAttribute(ra, csa);
        tManager.getRouteTable().removeStaticRoute(ra);
        // An open connection to this endpoint is released too, so traffic stops using the removed
        // setup.
        Connection c = (Connection)remoteConnections.get(ra);
        if(c != null)
            c.releaseConnection();
    }

    /**
     * Add this as a server EndPoint.  This indicates that user
     * wants this computer to behave like a server on connections
     * described by this object.
     *
     * @param csa
     * @exception TransportException When I/O errors have errord
    */
    public void addServerConnection(ConnectionSetupAttribute csa) 
                    throws TransportException {
        // Only the server variant of create builds a server manager. This is checked before
        // shutdown, so client and local managers always get this error.
        if(serverConnManager == null)
            throw new TransportException(NetMessageCode.TRNS_SERVER_CONN_NOT_AVAILABLE);
        
        if(shutdownInitiated)
            throw new ShutdownInitiated();
        if (Logger.isDebugEnabled(this))
            Logger.debug("Server:" + csa, this);
        serverConnManager.startServer(csa);
    }

    /**
     * Return a Connection to the remote address.
     * An existing connection is reused, otherwise a new one
     * is set up by the client connection manager.
     *
     * @param remoteAddress The address which the user want's 
     * to connect.
     * @returns A valid connection to the remoteAddress 
     * or null.
     * @exception TransportException
    */
    public Connection getConnectionTo(RoxAddress remoteAddress)
                throws TransportException {
        if(shutdownInitiated)
            throw new ShutdownInitiated();
        Connection c = null;
        // Unlocked fast path; Hashtable lookups synchronize on the table itself.
        c = (Connection)remoteConnections.get(remoteAddress);
        if( c == null) {
            synchronized(this) {
                // Re-read under the lock so that a connection another thread registered meanwhile
                // is reused rather than set up again. The result can still be null.
                c = (Connection)remoteConnections.get(remoteAddress);
                if(c == null)
                    c = clientConnManager.setupConnectionTo(remoteAddress);
            }
        }
        return c;
    }
    
    /** Whether a connection from this remote address is open. */
    boolean isConnectedTo(RoxAddress remoteAddress) {
        return remoteConnections.containsKey(remoteAddress);
    }

    /**
     * Gets the number of active connections
     * @return Total number of connections established from this node
     */
    public int getNumActiveConnections(){
            // At most one per remote id, because the table replaces duplicates.
            return remoteConnections.size();       
    }

    /**
     * This is the method called from Connection when 
     * there is an incoming message.
     *
     * @param msg the message received.
    */
    void receivedMessage(Connection c, TransportMessage msg){
        tManager.handleMessage(msg, c);
    }
    
    
    /**
     * Add the connection to the remote connections table.
     * This method is called from the connection object.
     *
     * @param conn The connection object to be added
    */
    void addConnection(Connection conn) {        
        synchronized(remoteConnections) {
            // A later connection with the same remote id replaces the earlier one in the table.
            remoteConnections.put(conn.getRemoteId(),conn);
        }
    }
    
    
    /**
     * Adds the addess as a local endpoint
     * @param ra The address that will be considered as local
     */
    void addLocalEndpoint(RoxAddress ra) {
        localConnections.add(ra);
    }
    
    /**
     * Removes the addess from the local endpoints
     * @param ra The address that will no longer be considered as local
     */
    void removeLocalEndpoint(RoxAddress ra) {
        localConnections.remove(ra);
    }
    
    /**
     * This method is called from the Connection object when 
     * an undelivered message needs to posted to ProtocolManager.
     *
     * @param msg the undelivered message
     * @param ex Exception that is to be sent to the 
     * ProtocolManager
    */
    void undeliveredMessage(TransportMessage msg, Exception ex) {
        tManager.undeliveredMessage(msg, ex);
    }
    

    /**
     * Release a connection from the ConnectionManager.  Once
     * a connection is released,  it has be be removed from 
     * connection table too.
     *
     * @param con Connection to be released
    */
    void releaseConnection(Connection con) {
        Object o = null;
        synchronized(remoteConnections) {
            if (remoteConnections.get(con.getRemoteId()) == con)
                o = remoteConnections.remove(con.getRemoteId());
        }
        // A missing entry is logged, not thrown, so a second release of the same connection only
        // logs an error.
        if (o == null) {
            Logger.error("releaseConnection "
                    + "notification for the connection not found in the "
                    + "connection table:" + con, this);
        } else if (Logger.isInfoEnabled(this)) {
            Logger.info("Removed Connection:" + con, this);
        }

        // If all connections have been released, call noConnections in the TransportManager
        if (this.remoteConnections.size() == 0) {
            this.tManager.noConnections();
        }
    }

    
    /**
     * Whether this address is local or not.  The address
     * is local, means the destination address is the local
     * host itself.
     *
     * @param ra ROX address
     * @returns true or false, the address is local or not
    */
    boolean isLocal(RoxAddress ra) {
    	
        if (Logger.isDebugEnabled(this))
            Logger.debug("isLocal:" + ra + ":local:" + localConnections, this);
    	
        // RoxAddress.local always counts as local, whatever endpoints are registered.
        return ((RoxAddress.local.equals(ra)) || (localConnections.contains(ra)));
    }
    
    /**
     * This method returns the SSL factory used by the 
     * client/server to send messages over the SSL connection.
     * Creates and references keystores and trustsotres as well.
     * @return SSLFactory The initialized SSL Factory
     */
    synchronized SSLFactory getSSLFactory() throws TransportException {
 	
        // The method is synchronized, so concurrent callers never build two factories.
        if (this.mSSLFactory == null) {
        	// Create SSL keystore for this node for the first time
        	if (this.mInitializeSSL) {
        		this.mSSLFactory = SSLFactory.init(this.tManager.getNetSubsystem(), false);
        	} else {
        		throw new TransportException(NetMessageCode.TRNS_SSL_NOT_CONFIGURED);
        	}
        } else {
        // A refresh replaces the factory. On a TransportException the previous factory is kept and
        // returned.
        if (this.mSSLFactory.requiresRefresh()) {
        	try {
                this.mSSLFactory = this.mSSLFactory.refresh(tManager.getNetSubsystem());
                if (Logger.isDebugEnabled(ConnectionManager.class)) {
                    Logger.debug("Refreshed SSL keystore", ConnectionManager.class);
                }
        	}catch(TransportException ex){
        		// On a failure during refresh, we continue using the old keystore
                if (Logger.isWarnEnabled(ConnectionManager.class)) {
                    Logger.warn("Exception while refreshing keystores. Returning existing " +
                    		"SSLFactory.", ex, ConnectionManager.class);
                }
            }
        }
        }
        return this.mSSLFactory;
    }
    
    
   /**
    * Called by StdIOConnection.
    * 
    */
   void closedIOConnection() {
   	   this.tManager.closedMainConnection();
   }
   
    
    public String toString() {
        return(getClass().getName() + "RemoteConn:" + remoteConnections + ":localEndpoints:" +
               localConnections + "\nClientCon:" + clientConnManager + "\nServerCon:" + 
               serverConnManager + "\nStdio:" + ioConnManager);
    }
    
    void startAllThreads() {
        Thread thread = null;
        synchronized(threadsForStart) {
            // The flag is set inside the lock even when the queue is empty, so later registrations
            // start at once.
            if(!threadsStarted) {
                for(Enumeration enu = threadsForStart.elements(); enu.hasMoreElements();) {
                    thread = (Thread)enu.nextElement();
                    if (Logger.isDebugEnabled(this))
                        Logger.debug("Starting:" + thread, this);
                    thread.start();
                }
            }
            threadsStarted = true;
        }
    }
    
    /**
     * Servers are shut down on every call, before the repeat-call check below.
     */
    void shutdownConnections() {
        //Shutdown the server manager if it exists
        if(serverConnManager != null)
            serverConnManager.shutdownServers();
        //Shutdown all the connections
        Vector connections = new Vector();
        Enumeration enu = null;
        synchronized(remoteConnections) {
            // Only the first call releases connections; later calls return here.
            if(shutdownInitiated)
                return;
            shutdownInitiated = true;
            // Copied under the lock and released outside it, so the table can change during each
            // release without disturbing this loop.
            for(enu = remoteConnections.elements();enu.hasMoreElements();) {
                connections.add(enu.nextElement());
            }
        }
        for(enu = connections.elements();enu.hasMoreElements();) {
            ((Connection)enu.nextElement()).releaseConnection();
        }
    }
    
    void setClientLocalEndpointAddress(RoxAddress address) {
        tManager.setClientNodeAddress(address);
    }
    
    TransportManager getTransportManager() {
        return tManager;
    }

    // Lets every open connection check whether it has timed out
    private void checkConnectionTimeout() {
        // Same copy-then-act pattern as shutdownConnections: testTimeOut runs without holding the
        // table lock.
        Vector connections = new Vector();
        Enumeration enu = null;
        synchronized(remoteConnections){
            for(enu = remoteConnections.elements();enu.hasMoreElements();) {
                connections.add(enu.nextElement());
            }
        }
        for(enu = connections.elements();enu.hasMoreElements();) {
            ((Connection)enu.nextElement()).testTimeOut();
        }
    }
    
    void registerThreadForStart(Thread thread) {
        // Same lock as startAllThreads, so each thread is either queued before the start pass or
        // started here, never left unstarted.
        synchronized(threadsForStart) {
            if(threadsStarted)
                thread.start();
            else
               threadsForStart.add(thread); 
        }
    }
    
    boolean isIOConnManagerInit() {
        return (ioConnManager != null);
    }
    
    
    /**
     * Scheduled task that checks the connections for timeouts
     */
    private class TimeOutConnections implements Runnable {
        /**
         * Runs on the scheduler at the configured connection timeout interval.
         */
        public void run() {
            checkConnectionTimeout();
        }
        public String toString() {
            return "Time out Connections";
        }
    }
    
}
