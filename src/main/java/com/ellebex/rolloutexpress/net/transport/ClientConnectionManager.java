/*
 * Sets up client-side transport connections. Per-address setup attributes are looked up by
 * address, and per-type setup handlers by the attribute's type. setupConnectionTo delegates to the
 * handler found this way. The handler calls back createdConnection, which registers the connection
 * and its local endpoint with the shared ConnectionManager. An address must be registered through
 * addConnectionSetupAttribute before setupConnectionTo is called for it, or a SetupException
 * results.
 */
package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.util.logger.Logger;

import java.util.Hashtable;

/**
 * Manages connection setup between the Client and the Server.
 */
public final class ClientConnectionManager extends ConnectionEventListener {

    /**
     * Constructor
     */
    ClientConnectionManager(NetSubsystem nss, ConnectionManager cMgr) throws ConfigurationException {
        super(cMgr);
        // Handlers are keyed by type string; a type with no entry here makes setupConnectionTo
        // fail with TRNS_CLIENT_CONN_SETUP_NOHANDLER.
        this.connectionSetupHandlers.put(ConnectionSetupAttribute.TYPE_RAW,
                                         new RawClientConnectionHandler());
        this.connectionSetupHandlers.put(ConnectionSetupAttribute.TYPE_SSH,
                                         new SshClientConnectionHandler(nss));
        this.connectionSetupHandlers.put(ConnectionSetupAttribute.TYPE_SSL,
                                         new SSLClientConnectionHandler());
    }

    
    void addConnectionSetupAttribute(RoxAddress addr, ConnectionSetupAttribute csa)
        throws TransportException {
        // A later attribute for the same address replaces the earlier one, and a null address or
        // attribute throws NullPointerException from Hashtable.
        connectionAttributes.put(addr,csa);
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Added Client connection:"+csa, this);
        }
    }

    void removeConnectionSetupAttribute(RoxAddress addr, ConnectionSetupAttribute csa)
        throws TransportException {
        // Removal is by address only; csa serves just the error and log text, so whatever
        // attribute is stored for addr is removed.
        if (this.connectionAttributes.remove(addr)==null) {
            throw new TransportException(NetMessageCode.TRNS_CLIENT_CANNOT_REMOVE_CONN,
                    new String[] { csa.toString() });
        }
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Removed Client connection:"+csa, this);
        }
    }

    //
    // This is called by the ConnectionSetupHandlers after the underlying connection is setup
    //
    public void createdConnection(Connection c) {
        // The same local id also becomes the client local endpoint address, so with several
        // connections the most recently created one sets it.
        cManager.addConnection(c);
        cManager.addLocalEndpoint(c.getLocalId());
        cManager.setClientLocalEndpointAddress(c.getLocalId());
    }

    public void releaseConnection(Connection c) {
        // Drops the connection and its local endpoint; the client local endpoint address set in
        // createdConnection is left unchanged here.
        cManager.releaseConnection(c);
        cManager.removeLocalEndpoint(c.getLocalId());
    }

    // create a client handshake conductor
    HandshakeConductor getHandshaker() {
        TransportManager tMgr = cManager.getTransportManager();
        // A new conductor is built on each call because it keeps its own completion flag and its
        // own copy of the version set.
        return new ClientHandshakeConductor(tMgr.getCompatibleVersions(),
                tMgr.getMSAddress(),tMgr.getIsCompatibilityMode());
    }


    //
    // Called when someone from the client side wants to set up a connection to a given
    // ROXAddress.
    //
    public Connection setupConnectionTo(RoxAddress addr)
        throws TransportException {
        ConnectionSetupAttribute csa = (ConnectionSetupAttribute)connectionAttributes.get(addr);
        if (csa == null) {
            throw new SetupException(NetMessageCode.TRNS_CLIENT_CONN_SETUP_NOINFO,
                    new String[] { addr.toString() });
        }
        
        // Every value put in connectionSetupHandlers is a ClientConnectionSetupHandler, so this
        // cast holds.
        ClientConnectionSetupHandler csh = (ClientConnectionSetupHandler)connectionSetupHandlers.get(csa.getType());
        if (csh==null) {
            throw new SetupException(NetMessageCode.TRNS_CLIENT_CONN_SETUP_NOHANDLER,
                    new String[] { addr.toString(), csa.getType() });
        }

        Connection conn = null;

        try {
            // this method calls back on createdConnection when it finishes setting up endpoints
            conn = csh.setupConnection(this, csa, addr);
        } catch (TransportException e) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Error setting up connection to:"+addr, e, this);
            }
            // The original exception is rethrown unchanged after the debug log, so callers see the
            // handler's own error.
            throw e;
        }
        
        if (Logger.isInfoEnabled(this)) {
            Logger.info("Created client connection:"+conn, this);
        }

        return conn;
    }


    public String toString() {
        return getClass().getName() + ":conAttr:" + connectionAttributes + ":setupHandlers:" + connectionSetupHandlers;
    }

    // key:ROXAddress value:ConnectionSetupAttribute
    private Hashtable connectionAttributes = new Hashtable();
    
    /**
     * key: ConnectionSetupAttribute type string, value: ClientConnectionSetupHandler
     */
    private Hashtable connectionSetupHandlers = new Hashtable();

}
