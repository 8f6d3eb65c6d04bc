package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Handles connection setups by (normal and SSL) sockets.  Subclasses must define
 * which type of socket to use.
 */
abstract class SocketClientConnectionHandler extends ClientConnectionSetupHandler
{
    public final Connection setupConnection(ConnectionEventListener c,
                                      ConnectionSetupAttribute csa,
                                      RoxAddress destination,
                                      String runtimeParameters) throws TransportException
    {
        // checking if the proper handler is called
        if (!csa.getType().equals(getHandledType()))
        {
            throw new TransportException(NetMessageCode.TRNS_CONN_HANDLER_INVALID_TYPE,
                                         new String[] {getHandledType(), csa.getType()});
        }

        Socket s = null;
        boolean connected = false;
        try
        {
            s = createSocket(c.getConnectionManager(),
                                    InetAddress.getByName(csa.getAddress()),
                                    csa.getPort());
            Connection conn = new SocketConnection(c,s.getInputStream(),
                              s.getOutputStream(),
                              new RoxAddress(s.getLocalAddress(),s.getLocalPort()),
                              destination,TransportInfo.CLIENT_SIDE,csa.getType(),s);
            conn.postCreate();
            connected = true;
            return conn;
        }
        catch (UnknownHostException uhe)
        {
            throw new TransportException(NetMessageCode.TRNS_CONN_CANNOT_CONNECT,uhe,
                                         new String[] {destination.toString()});
        }
        catch (IOException ioe)
        {
            throw new TransportException(NetMessageCode.TRNS_CONN_CANNOT_CONNECT,ioe,
                                         new String[] {destination.toString()});
        }
        finally
        {
            if (!connected && s != null)
            {
                try
                {
                    s.close();
                }
                catch (IOException cioe)
                {
                }
            }
        }
    }

    public final Connection setupConnection(ConnectionEventListener c,
                                      ConnectionSetupAttribute csa,
                                      RoxAddress destination) throws TransportException
    {
        return setupConnection(c,csa,destination,null);
    }
    
    /**
     * Create a socket with to the given InetAddress and port.
     * @param cMgr the connection manager.
     * @param address the address to connect to.
     * @param port the port to connect to.
     * @return a socket connecting to the given address and port.
     */
    protected abstract Socket createSocket(ConnectionManager cMgr,
                                           InetAddress address,
                                           int port)
        throws IOException, TransportException;
}
