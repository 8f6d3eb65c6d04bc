package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.net.transport.config.ConfigServices;
import com.ellebex.rolloutexpress.net.transport.config.HostUpdateManager;
import com.ellebex.rolloutexpress.net.transport.config.NodeConfigManager;
import com.ellebex.rolloutexpress.net.transport.config.RouteTranslationException;
import com.ellebex.rolloutexpress.net.transport.config.TransportConfigException;
import com.ellebex.util.ObjectUtil;
import com.ellebex.util.logger.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Primary manager for all transport related activity. It is used as the
 * primary access point for outside classes (such as the application
 * layer) for all transport related activities.
 *
 */
public final class TransportManager {

	// Protocol managers used by this instance.
    private ProtocolManager[] protocolManagers =
					new ProtocolManager[127];
							
	// Primary connection manager
	private ConnectionManager cMgr;
    
    // The primary route table used by the transport.
    private RouteTable routeTable;
	
	// The instance of the TransportControl protocol manager, used
	// to coordinate all transport related activity.
	private TransportControl control;
	
	// The manager for distributed configuration management.
	private NodeConfigManager configManager;
	
	// The host update manager used by the master server
	private HostUpdateManager huManager;
	
	// If enabled, handlePacket will be called for all packets received,
	// prior to any processing.
	private PacketHandler packetHandler = null;
	
	// The underlying net subsystem
	private NetSubsystem netSubsystem;
	
	// The identifier of this node, as assigned by the master server.
	private RoxAddress nodeAddress;
		
	// The identifier of the master server.
	private RoxAddress mMSAddress;
		
	// Determines whether or not the node address can be assigned
	// by the client.
	private boolean allowClientNodeAddress = false;
	
	// Flag determining if in Compatibility Mode.
	private boolean mIsCompatibilityMode = false;
	
	// Indicates if MS address should be set from config.
	private boolean mInitMSAddressFromConfig = false;
	
	// If enabled, packets which are not addressed to this node
	// are not forwarded.
	private boolean mDisableForwarding = false;
		
	/**
	 * This method is invoked to configure a transport instance
	 * for the master server.
	 *
	 * @param nss The net subsystem
	 * @return a reference to the configured transport
	 */
	public static TransportManager createTransportForMS(NetSubsystem nss)
						throws TransportException, ConfigurationException {
		// Each factory builds through the private constructor, so TransportControl is always
		// registered before any other protocol manager can claim an id.
		TransportManager tManager = new TransportManager(nss);
		
		// No acceptor in MS.
    	tManager.cMgr = ConnectionManager.create(nss, tManager, false);
    	
    	// Node and MS addresses stay unset here. postInit replaces them with the value returned by
    	// the host update manager.
    	tManager.nodeAddress = RoxAddress.local;
    	tManager.allowClientNodeAddress = false;
    	// A non-null huManager is what makes postInit take the host-update path and makes
    	// registerRemoteInterfaces expose TransportServices.
    	tManager.huManager = new HostUpdateManager(nss);
    	// With forwarding off, a packet for another node fails with TRNS_FWD_DISABLED, which is
    	// reported through errorWithMessage rather than sent on.
    	tManager.mDisableForwarding = true;
		
		return tManager;
	}
	
	/**
	 * Creates a transport instance to be used by applications execution
	 * locally, meaning, applications whose end points reside within
	 * the same Java VM.
	 *
	 * @param nss The net subsystem
	 * @return a reference to the configured transport
	 */
	public static TransportManager createTransportForLocal(
							NetSubsystem nss)
						throws TransportException,
								ConfigurationException {
		TransportManager tManager = new TransportManager(nss);
		
		tManager.cMgr = ConnectionManager.createForLocal(nss, tManager);
    	tManager.nodeAddress = RoxAddress.local;
    	// Both ends share this VM, so the MS address is the same as this node's own address.
    	tManager.setMSAddress (tManager.nodeAddress);
    	tManager.allowClientNodeAddress = false;
		
		return tManager;
	}
	
	/**
	 * This method is invoked to configure a transport instance
	 * for a node.
	 *
	 * @param nss The net subsystem
	 * @return a reference to the configured transport
	 */
	public static TransportManager createTransportForNode(NetSubsystem nss)
						throws TransportException, ConfigurationException {
		TransportManager tManager = new TransportManager(nss);
		
    	tManager.cMgr = ConnectionManager.create(nss, tManager, true);
    	tManager.configManager = new NodeConfigManager(nss);

    	// Returns Null if it needs to be assigned by master server.
    	tManager.nodeAddress = tManager.configManager.initTransport(
    				tManager.getRouteTable(),
    				tManager.getConnectionManager(), false);
    	// A null address means the master server must assign one, but this instance has no way to
    	// receive it, so startup fails.
    	if (tManager.nodeAddress == null) {
    		throw new TransportException(
    			NetMessageCode.TRNS_NODE_NO_SERVER_ADDR);
    	}
    	
    	tManager.allowClientNodeAddress = false;
    	
		return tManager;
	}
    
	/**
	 * Method is invoked to configure a transport instance
	 * which is communicating to a node over a pipe
	 *
	 * @param nss The net subsystem
	 * @return a reference to the configured transport
	 */
	public static TransportManager createTransportForNode(NetSubsystem nss,
														InputStream is,
														OutputStream os)
						throws TransportException, ConfigurationException {
		TransportManager tManager = new TransportManager(nss);
		
		tManager.cMgr = ConnectionManager.create(nss, tManager, is, os,
												nss.getLocalAddress(),
												nss.getRemoteAddress());
		tManager.configManager = new NodeConfigManager(nss);

		// The returned address is ignored. Over a pipe, the node address comes from the net
		// subsystem instead.
		tManager.configManager.initTransport(tManager.getRouteTable(),
				tManager.getConnectionManager(), true);
		tManager.nodeAddress = nss.getLocalAddress();
		tManager.allowClientNodeAddress = false;
    	
		return tManager;
	}
	
	/** 
	 * Creates a transport instance to be used for the command line client.
	 * The client has a list of remote connections to contact.
	 *
	 * @param nss The net subsystem
	 * @return a reference to the configured transport
	 */
	public static TransportManager createTransportForClient(NetSubsystem nss)
						throws TransportException,
								ConfigurationException {
		TransportManager tManager = new TransportManager(nss);
		
		// Create a connection manager with no acceptor
		tManager.cMgr = ConnectionManager.create(nss, tManager, false);
		
		// Add as many client side connections as requested.
		ConnectionSetupAttribute[] clientConn =
									nss.getClientConnAttributes();
		for (int i = 0; i < clientConn.length; i++) {
			tManager.cMgr.addClientConnection(clientConn[i]);
		}
		
		tManager.nodeAddress = RoxAddress.local;
		// Only this factory and the test factory without server connections set this flag. It lets
		// setClientNodeAddress replace the local placeholder.
		tManager.allowClientNodeAddress = true;
		
		return tManager;
	}
	
	/**
	 * Creates a transport instance to be used by SSH Tunnel Server.
	 * The RPC Server will be on the other side of the pipe and it will
	 * have one client connection.
	 *
	 * @param nss The net subsystem
	 * @return a reference to the configured transport
	 */
	public static TransportManager createTransportForProxy(
							NetSubsystem nss, InputStream is, OutputStream os)
						throws TransportException, ConfigurationException {
		TransportManager tManager = new TransportManager(nss);

		tManager.cMgr = ConnectionManager.create(nss, tManager,
												 is, os,
												 nss.getLocalAddress(),
												 nss.getRemoteAddress());
		
		// Add a single client side connection, which is the MS
		ConnectionSetupAttribute[] clientConn = nss.getClientConnAttributes();
		
		// Exactly one client side connection is expected.
		if (clientConn.length != 1) {
			// Any count other than one is rejected before a connection is added, because
			// clientConn[0] is used as the MS address below.
			throw new ConfigurationException(
				"net.transport.inv_proxy_config",
				new String [] {
					String.valueOf(clientConn.length)
				});
		} 

		for (int i = 0; i < clientConn.length; i++) {
			tManager.cMgr.addClientConnection(clientConn[i]);
		}
		
		RoxAddress msAddr =	new RoxAddress(clientConn[0].getAddress(),
			clientConn[0].getPort());
					
		tManager.nodeAddress = nss.getLocalAddress();
		tManager.allowClientNodeAddress = false;
		// Every packet reaches this handler before version-independent processing. Packets it
		// consumes bypass routing and dispatch.
		tManager.packetHandler =
			new SshProxyPacketHandler(msAddr,
				nss.getLocalAddress(), nss.getRemoteAddress(), tManager.cMgr);

		return tManager;
	}

	/**
	 * Creates a transport instance to be used for testing purposes.
	 *
	 * @param nss The net subsystem
	 * @return a reference to the configured transport
	 */
	public static TransportManager createTransportForTest(NetSubsystem nss)
						throws TransportException,
								ConfigurationException {
		TransportManager tManager = new TransportManager(nss);
		
		// Init the route table
		tManager.initRouteTable(nss);
		
		// Create a connection manager which will accept connections
		tManager.cMgr = ConnectionManager.create(nss, tManager, true);
		
		// Add as many client side connections as requested.
		ConnectionSetupAttribute[] setupAttrib =
									nss.getClientConnAttributes();
		for (int i = 0; i < setupAttrib.length; i++) {
			tManager.cMgr.addClientConnection(setupAttrib[i]);
		}
		
		// Add as many server side connections as requested.
		setupAttrib = nss.getServerConnAttributes();
		// setupAttrib is reused here, so from this point it holds the server attributes.
		for (int i = 0; i < setupAttrib.length; i++) {
			tManager.cMgr.addServerConnection(setupAttrib[i]);
		}
		
		// Get the listening port.
		if (setupAttrib.length > 0) {
			// The first server attribute gives the listening address, which becomes the node
			// address.
			tManager.nodeAddress = new RoxAddress(setupAttrib[0].getAddress(),
											setupAttrib[0].getPort());
		} else {
			tManager.nodeAddress = RoxAddress.local;
			// With no listener, the node address is client-assignable, and postInit reads the MS
			// address from configuration.
			tManager.allowClientNodeAddress = true;
			tManager.mInitMSAddressFromConfig = true;
		}
		
		if (Logger.isInfoEnabled(TransportManager.class)) {
			Logger.info("Transport Manager initialized", TransportManager.class);
		}
		
		return tManager;
	}

	/**
	 * Creates a transport instance to be used for testing purposes,
	 * it bases its connections on some stream entered externally.
	 *
	 * @param nss The net subsystem
	 * @return a reference to the configured transport
	 */
	public static TransportManager createTransportForTest(NetSubsystem nss,
														InputStream is,
														OutputStream os)
						throws TransportException, ConfigurationException {
		TransportManager tManager = new TransportManager(nss);
		
		// Init the route table
		tManager.initRouteTable(nss);
		
		tManager.cMgr = ConnectionManager.create(nss, tManager,
									is, os,
									nss.getLocalAddress(),
									nss.getRemoteAddress());
		
		// Add as many client side connections as requested.
		ConnectionSetupAttribute[] setupAttrib =
									nss.getClientConnAttributes();
		for (int i = 0; i < setupAttrib.length; i++) {
			tManager.cMgr.addClientConnection(setupAttrib[i]);
		}
		
		// Use the local address as the node address.
		tManager.nodeAddress = nss.getLocalAddress();

		if (Logger.isInfoEnabled(TransportManager.class)) {
			Logger.info("Transport Manager initialized", TransportManager.class);
		}

		return tManager;
	}

	/**
	 * Constructor used to build a transport manager
	 */
	private TransportManager(NetSubsystem nss)
					throws TransportException, ConfigurationException {
		// Order matters: netSubsystem is assigned before TransportControl is built with this
		// instance, and registration can throw TRNS_PROTOCOL_ID_CLASH.
		netSubsystem = nss;
		control = new TransportControl(nss, this);
		registerProtocolManager(control);
		
		routeTable = new RouteTable();
	}
	
	/**
	 * Method populates the route table based on the
	 * legacy route table.
	 */
	private void initRouteTable(NetSubsystem nss)
					throws ConfigurationException {
		// Keys and values must both be RoxAddress. Any other type fails with ClassCastException in
		// the loop.
		Hashtable routes = nss.getRoutes();
		if (Logger.isDebugEnabled(this)) {
			Logger.debug("Routes:" + routes, this);
		}
		
		Object key;
		for (Enumeration enu = routes.keys(); enu.hasMoreElements(); ) {
			key = enu.nextElement();
			routeTable.addStaticRoute((RoxAddress) key,
									(RoxAddress) routes.get(key));
		}
	}
	
	/**
	 * Invokes all necessary methods to start the various threads
	 * which keep the connection manager going.
	 */
	private void startThreads() {
		cMgr.startAllThreads();
	}
	
    /**
     * Once this is invoked, the transport can be used.
     */
    public void postInit() throws ConfigurationException {
		// The host-update path runs only for the MS. On failure, each checked exception becomes a
		// ConfigurationException and threads are not started.
		if (huManager != null) {
			try {
				nodeAddress = huManager.initTransport(routeTable, cMgr);
				setMSAddress (nodeAddress);
			} catch (RouteTranslationException rte) {
				throw new ConfigurationException(
					"net.transport.route_tree_init_error", rte);
			} catch (UnsupportedSubsystemException use) {
				throw new ConfigurationException(
					"net.transport.hostdb_not_available", use);
			} catch (TransportException te) {
				throw new ConfigurationException(
					"net.transport.transport_init_failed", te);
			} catch (TransportConfigException tce) {
				throw new ConfigurationException(
					"net.transport.transport_init_failed", tce);
			}
		} else if (mInitMSAddressFromConfig) {
			// Failures here are swallowed, so the MS address stays null when configuration does
			// not provide it.
			try {
				setMSAddress (netSubsystem.getMSAddress());
			} catch (ConfigurationException ce) {
				// MS address not provided in RPC Config
			} catch (TransportException te) {
				// MS address will not be set.
			}
		}
		
		// Start all threads for the connection manager.
		startThreads();
    }
    
	/**
	 * Method is invokved to register any services which
	 * will be invoked remotely.
	 *
	 * @param rpcManager the rpc Manager to use for registering services.
	 */
	public void registerRemoteInterfaces(RPCManager rpcManager)
						throws RPCException {
		// ConfigServices exists only on nodes, because only node factories create configManager.
		if (configManager != null) {
			rpcManager.registerService(ConfigServices.class,
									   configManager);
		}
		
		if (huManager != null) {
			rpcManager.registerService(TransportServices.class,
									   new TransportServicesImpl(this));
		}
	}
    
	/**
	 * Method is invoked to register a protocol manager,
	 * by the PM.
	 */
	public void registerProtocolManager(ProtocolManager pMgr)
						throws TransportException {
		// Valid ids are 0 to 126, the length of protocolManagers.
		int id = pMgr.getProtocolId();
		if ((id < 0) || (id >= protocolManagers.length)) {
			throw new TransportException(
				NetMessageCode.TRNS_REG_PROTOCOL_ID_ILLEGAL,
				new String[] {
					pMgr.toString(),
					String.valueOf(id)
				});
		}
			
		// A second manager for an occupied id is rejected. The first registration keeps the slot.
		if (protocolManagers[id] == null) {
        	protocolManagers[id] = pMgr;
        	// The callback runs only after the slot is filled, so the manager can already be
        	// looked up from within it.
        	pMgr.registeredProtocol(this);
    	} else {
    		throw new TransportException(
    			NetMessageCode.TRNS_PROTOCOL_ID_CLASH,
    			new String [] {
    				pMgr.toString(),
    				protocolManagers[id].toString(),
    				String.valueOf(id)
    			});
    	}
    }
    
    /**
     * This method is invoked when a message arrives
     * on the given connection.
     */
    void handleMessage(TransportMessage msg, Connection conn) {
        try {
	        // The version is checked before anything else reads the header. A mismatch is reported
	        // as UnsupportedVersionException.
	        if (msg.getVersion() != TransportMessage.VERSION) {
	            if (Logger.isErrorEnabled(this)) {
	                Logger.error ( "Protocol Violation, Aborting connection:" +
	                        "Invalid version:" + msg.getVersion(),
	                        this);
	            }
	            throw new UnsupportedVersionException(
	               NetMessageCode.TRNS_UNSUPPORTED_VERSION, msg.getVersion());
	        }
	        
	        // Let the packet handler consume the packet first.
	        if ((packetHandler != null) && (packetHandler.handlePacket(msg, conn))) {
	        	return;
	        }
	        
	        // On client-side connections, a packet is accepted only if the route to its source
	        // leads back through this same connection. Otherwise it is dropped with only a log
	        // entry.
	        if ((conn != null) && (conn.getTransportInfo().isClientSide())) {
	        	RoxAddress connAddress = conn.getRemoteId();
                RoxAddress nextHop = null;
	            try {
                    // No route leaves nextHop null, so the packet passes only if connAddress is
                    // also null.
                    nextHop = routeTable.getNextHop(msg.getSourceId());
                } catch (NoRouteToHost nrth) {
                    // nextHop will be null
                }
                if (!ObjectUtil.equals(connAddress, nextHop)) {
	                if (Logger.isErrorEnabled(this)) {
		                Logger.error(
		                    "Ignoring Packet:" +
		                    "Packet received from remote endpoint:" +
		                    connAddress + ":" +
		                        ":with source address:" +
		                        msg.getSourceId() +
		                        ":when its expected on connection:" +
		                        nextHop,
	                        this);
	                }
	                return;
	            }
	        }
	        
	        // After passing the checks for client port, set local
	        // transport info into the message
	        // This information if required by protocol managers
	        // later on
	        if (conn == null) {
	        	// A null connection means the message came from sendMessage for a local
	        	// destination.
	        	msg.setTransportInfo(TransportInfo.LOCAL);
	        } else {
	        	msg.setTransportInfo(conn.getTransportInfo());
	        }
	        
	        // Local destinations are dispatched by the type byte. An unknown or out-of-range type
	        // raises NoProtocolManager. A node that forwards lets a peer connected from the address
	        // of one of its own endpoints win (isLocal); the master server forwards nothing.
	        if (mDisableForwarding ? cMgr.isLocal(msg.getDestinationId())
	                : isLocal(msg.getDestinationId())) {
	            // For messages addressed to me !
	            getProtocolManager(msg.getType()).receiveMessage(msg);
	        } else {
                if (mDisableForwarding) {
                    throw new TransportException(
                            NetMessageCode.TRNS_FWD_DISABLED);
                }

	            // Forward the message, after checking the TTL
	            
	            msg.setTTL ((byte) (msg.getTTL() - 1));
	            if (msg.getTTL() > 0) {
    		        Connection targetConnection =
    		            cMgr.getConnectionTo(
    		                routeTable.getNextHop(msg.getDestinationId()));
    		        
    	            // This check may throw an exception for
    	            // communication between two clients.
    	            // The original msg sets this transport info,
    	            // so this will be compared accordingly
    	            checkP2PCommunication(msg,
                                  targetConnection.getTransportInfo());
    		        
    		        targetConnection.send(msg);
	            } else {
	                // Exceeded TTL for forwarding
	                errorWithMessage(msg, FailureCodes.CODE_EXCEEDED_TTL, null);
			    }
	        }
    	} catch (NoRouteToHost nrth) {
            // Every failure is reported to TransportControl with a type code. SetupException and
            // other TransportExceptions share the same code.
            errorWithMessage(msg, FailureCodes.CODE_NO_ROUTE, nrth);
        } catch (SetupException se) {
            errorWithMessage(msg, FailureCodes.CODE_TRANSPORT_FAILURE, se);
        } catch (NoProtocolManager npm) {
            errorWithMessage(msg, FailureCodes.CODE_NO_PROTOCOL, npm);
        } catch (MessageNotExpected mne) {
            errorWithMessage(msg, FailureCodes.CODE_PROTOCOL_REJECT, mne);
        } catch (UnsupportedVersionException uve) {
            errorWithMessage(msg, FailureCodes.CODE_UNSUPPORTED_VERSION, uve);
        } catch (TransportException te) {
            errorWithMessage(msg, FailureCodes.CODE_TRANSPORT_FAILURE, te);
        } catch (Exception e) {
            // Only this catch-all case is also logged at error level.
            errorWithMessage(msg, FailureCodes.CODE_UNEXPECTED_ERROR, e);
            if (Logger.isErrorEnabled(this)) {
                Logger.error ( "Unexpected Exception in handleMessage():" + msg, e,
                        this);
            }
        }
    }
    
    private void checkP2PCommunication(TransportMessage msg,
                                      TransportInfo inDestConnInfo)
        throws TransportException {
        
        // Only the case where both the incoming and the outgoing sides are client-side is
        // rejected.
        if ((TransportInfo.CLIENT_SIDE.equals(msg.getTransportInfo())) &&
            (TransportInfo.CLIENT_SIDE.equals(inDestConnInfo))) {
            throw new TransportException(
                    NetMessageCode.TRNS_FWD_P2P_DISABLED);
            
        }
    }
    
    /**
     * Method is invoked to notify that there are no
     * open connections on the TM.
     */
    void noConnections() {
		netSubsystem.getApplication().closedAllConnections ();
    }
    
    /**
     * Method is invoked to notify that the main
     * connection has been closed.
     */
    void closedMainConnection() {
    	netSubsystem.getApplication().closedMainConnection();
    }
    
    /**
     * This method is meant to be called by a protocol manager in order
     * to send a msg. It will be sent on the connection leading to the
     * next hop towards the destination.
     */
    void sendMessage(TransportMessage msg) throws TransportException {
    	if (isLocal(msg.getDestinationId())) {
    		if (Logger.isDebugEnabled(this)) {
    			Logger.debug("Local message:" + msg.getDestinationId(), this);
    		}
    		
    		// A local delivery gets source equal to destination, and conn is null, so the
    		// client-side source check is skipped.
    		msg.setSourceId(msg.getDestinationId());
    		handleMessage(msg, null);
    		return;
    	}
    	
        Connection c =
        	cMgr.getConnectionTo(routeTable.getNextHop(msg.getDestinationId()));
    	
    	if (Logger.isDebugEnabled(this)) {
    		Logger.debug("Sending message:" + msg + ":on:" + c, this);
    	}
    	
        // The source is the connection's local id, so replies route back over the same link.
        msg.setSourceId(c.getLocalId());    // Set correct source address
        c.send(msg);                        // Send msg out.
    }

    /** 
     * Gets the protocol manager for the given protocol Id,
     * at this time this id must not be more than 8 bits.
     */
    ProtocolManager getProtocolManager(byte protocolId)
    					throws NoProtocolManager {
    	
    	// The type is a signed byte, so header values above 127 arrive negative and are rejected
    	// here.
    	if ((protocolId < 0) || (protocolId >= protocolManagers.length)) {
	    	throw new NoProtocolManager(
	    		NetMessageCode.TRNS_GET_PROTOCOL_ID_ILLEGAL,
	            new String[] {
	            	String.valueOf(protocolId)
	            });
    	}
    	
        ProtocolManager pMgr = protocolManagers[protocolId];
        if (pMgr == null) {
        	throw new NoProtocolManager(
        		NetMessageCode.TRNS_PROTOCOL_MGR_NO_FOUND,
                new String[] {
                	String.valueOf(protocolId)
                });
        }

        return pMgr;
    }
    
    /**
     * Method is invoked to indicate an error with a message.
     */
    private void errorWithMessage(TransportMessage msg,
                                    byte errorType, Exception e) {
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("error dealing with packet:" + msg + ":errType:" +
                    errorType, e, this);
        }
        
        // Errors are handed to TransportControl, which was registered at construction and so is
        // always present.
        control.transportError(msg, errorType, e);
    }
    
    /**
     * This method will be invoked by any of the protocol managers
     * if they are unable to deliver the message.
     */
    void undeliveredMessage(TransportMessage msg, Exception ex) {
        // A protocol manager that cannot deliver a message reports it through the same path as a
        // transport failure.
        errorWithMessage(msg, FailureCodes.CODE_CONNECTION_FAILURE, ex);
    }
    
    /**
     * Method is invoked to return the connection manager
     * instance used by the transport.
     */
    ConnectionManager getConnectionManager() {
    	return cMgr;
    }
    
    /**
     * Method is invoked to get the route table instance
     * used by the connection manager.
     */
    RouteTable getRouteTable() {
    	return routeTable;
    }
    
    /**
     * This method is invoked to release all transport related
     * resources and to allow it to be shutdown gracefully.
     * It is the responsibility of the app to call this function
     * at shutdown of the JVM.
     */
    public void shutdown() {
    	cMgr.shutdownConnections();
    }

    public TransportControl getControl() {
	    return control;
	}
	
	/**
	 * Method is used by the application to determine if the transport
	 * has obtained a node address or not. If it is not, then the
	 * application can register instances to handle node assignment,
	 * and for the client to set on the assigned address by the server.
	 */
	public RoxAddress getNodeAddress() {
		return nodeAddress;
	}
	
	public boolean isLocal(RoxAddress roxAddress) {
		// A peer on this host may connect from the port of one of our own client connections (the
		// kernel shares a local port among different destinations): its connection then wins.
		return cMgr.isLocal(roxAddress) && !cMgr.isConnectedTo(roxAddress);
	}
	
	/**
	 * Method is used to check if stdio has been used at
	 * all so far, during the transport initialization.
	 */
	public boolean isStdIOInvoked() {
		return cMgr.isIOConnManagerInit();
	}
	
	/**
	 * Method is invoked to determine if this transport configuration
	 * requires input from the user in interactive mode.
	 *
	 * @return true, if this transport configuration requires user input
	 *		  in order to initialize.
	 */
	public boolean requiresInteractiveInit() {
		try {
			// This initializes SSL as a side effect. Any TransportException is read as needing
			// interactive input.
			SSLFactory.init(netSubsystem, true);
		} catch (TransportException te) {
			return true;
		}
		return false;
	}
	
	/**
	 * Description : Get the total number of active connections
	 *
	 * @return int - Number of active connections
	 */
	public int getNumActiveConnections() {
		return cMgr.getNumActiveConnections();
	}
	
	/**
	 * Returns the host update manager if one has been set.
	 */
	public HostUpdateManager getHostUpdateManager() throws SetupException {
		// Only the MS has a host update manager. Other transports always throw here.
		if (huManager == null) {
			throw new SetupException(
				NetMessageCode.TRNS_NO_HOST_UPDATE_MANAGER);
		}
		return huManager;
	}
	
	/**
	 * Method is invoked to get the Compatibility Mode status.
	 */
	public boolean getIsCompatibilityMode() {
		return mIsCompatibilityMode;
	}
	
	/**
	 * Returns the list of versions (String versionImplementation) with
	 * which this transport is compatible.
	 */
	HashSet getCompatibleVersions() {
		return netSubsystem.getApplication().getCompatibleVersions();
	}
	
	/**
	 * Method sets the given address as the node address in the transport.
	 * This address is only obtained by a client, for whom it is valid to have
	 * a remote address.
	 *
	 * @param ra address assigned by remote server
	 */
	void setClientNodeAddress (RoxAddress ra) {
		// The address is taken only while still the local placeholder, so the first assigned
		// address wins until it is unset.
		if ((allowClientNodeAddress) &&
			(nodeAddress.equals (RoxAddress.local))) {
			nodeAddress = ra;
		}
	}

	/**
	 * Method is invoked by the transport control class to set
	 * the compatibility mode to whatever is needed.
	 */
	void setCompatibilityMode (boolean inMode) {
		if (Logger.isInfoEnabled(this)) {
			Logger.info("Setting compatibility Mode:" + inMode, this);
		}
		
		mIsCompatibilityMode = inMode;
	}

	/**
	 * Method removes the client side address from the transport, if
	 * it has been set.
	 *
	 * @param ra client side address who we are no longer in
	 *			 connection with.
	 */
	void unsetClientNodeAddress (RoxAddress ra) {
		// The address reverts only if ra is the address currently held, so a stale disconnect does
		// not clear a newer assignment.
		if ((allowClientNodeAddress) &&
			(nodeAddress.equals (ra))) {
			nodeAddress = RoxAddress.local;
		}
	}

	/**
	 * Method is invoked to get the address of the mastrer server.
	 */
	public RoxAddress getMSAddress () {
		return mMSAddress;
	}
	
	/**
	 * This can be called from postInit and from factories. The MS address stays null until one of
	 * them sets it.
	 */
	void setMSAddress (RoxAddress inMSAddress) {
		if (Logger.isDebugEnabled(this)) {
			Logger.debug("Setting MS Address:" + inMSAddress, this);
		}
		
		mMSAddress = inMSAddress;
	}
	
    /** 
     * Gets the net subsystem used
     */
    NetSubsystem getNetSubsystem() {
    	return netSubsystem;
    }
}
