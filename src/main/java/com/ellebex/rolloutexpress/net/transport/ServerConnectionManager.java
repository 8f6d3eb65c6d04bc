package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.util.logger.Logger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ServerConnectionManager extends ConnectionEventListener
{
    private RouteTable routeTable;
    private Connection openConnection = null;
    private boolean shutdownInitiated=false;
    private Vector connectionServers = new Vector();
    private boolean doNotallowMultipleConnections=true;

    /**
     * Constructor
     * @param cMgr The ConnectionManager.
     * @param rTbl The route table.
     * @param doNotAllowMultipleConn true if only one open connection is allowed.
     */
    protected ServerConnectionManager(ConnectionManager cMgr,
                                      RouteTable rTbl,
                                      boolean doNotAllowMultipleConn)
    {
        super(cMgr);
        routeTable = rTbl;
        doNotallowMultipleConnections=doNotAllowMultipleConn;
        // raw and ssl handler support on server side
        connectionHandlers.put(ConnectionSetupAttribute.TYPE_RAW,
                               new RawServerConnectionHandler());
        connectionHandlers.put(ConnectionSetupAttribute.TYPE_SSL,
                               new SSLServerConnectionHandler());
    }

    /**
     * Start a server running for the given setup attribute.
     *
     * @param csa The setup attribute to start up in isolation to any other attributes
     * that the server may be listening on.
     * @throws TransportException if shutdown was initiated or no handler exists for the type
     */
    void startServer(ConnectionSetupAttribute csa) throws TransportException
    {
        if (shutdownInitiated)
        {
            throw new ShutdownInitiated();
        }
        ServerConnectionSetupHandler sch = (ServerConnectionSetupHandler)connectionHandlers.get(csa.getType());
        if (sch == null)
        {
            throw new TransportException(NetMessageCode.TRNS_SERVER_CONN_NO_HANDLER,
                                         new String[] {csa.toString(), csa.getType()});
        }
        addConnectionServer(sch.startServer(csa,this,cManager));
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Started server:"+csa,this);
        }
    }

    private void addConnectionServer(ConnectionServer cs)
    {
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Added server:"+cs,this);
        }
        connectionServers.add(cs);
    }

    private void removeConnectionServer(ConnectionServer cs)
    {
        connectionServers.remove(cs);
    }

    /**
     * Shutdown all of the listening servers.
     */
    void shutdownServers()
    {
        shutdownInitiated=true;
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Shutting down:"+connectionServers,this);
        }
        Enumeration e = ((Vector)connectionServers.clone()).elements();
        ConnectionServer cs = null;
        while (e.hasMoreElements())
        {
            cs = (ConnectionServer)e.nextElement();
            cs.shutdown();
            removeConnectionServer(cs);
        }           
    }

    public void createdConnection(Connection c) throws TransportException
    {
        // Only one open connection unless multiple connections are allowed
        if ((openConnection != null)&&(doNotallowMultipleConnections))
        {
            throw new TransportException(NetMessageCode.TRNS_SERVER_DUPLICATE_CONN,
                                         new String[] {openConnection.toString()});
        }
        else
        {
            cManager.addConnection(c);

            if (doNotallowMultipleConnections)
                routeTable.setDefaultRoute(c.getRemoteId());
            else
                routeTable.addConnectionRoute(c.getRemoteId(),c.getRemoteId());
            openConnection = c;
        }
    }

    public void releaseConnection(Connection c)
    {
        openConnection = null;
        cManager.releaseConnection(c);

        if (doNotallowMultipleConnections)
            routeTable.setDefaultRoute(null);
        else
            routeTable.removeConnectionRoute(c.getRemoteId());
    }

    HandshakeConductor getHandshaker()
    {
        return new ServerHandshakeConductor(cManager.getTransportManager(),
                                                  cManager.getTransportManager().getNetSubsystem().getApplication().getRoxVersionNumber());
    }

    public String toString()
    {
        return getClass().getName()+":ConnHandlers:"+connectionHandlers;
    }

    private Hashtable connectionHandlers = new Hashtable();
}
