package com.ellebex.rolloutexpress.net.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

final class SSLServerConnectionHandler extends SocketServerConnectionHandler
{
    String getHandledType()
    {
        return ConnectionSetupAttribute.TYPE_SSL;
    }

    ServerSocket createServerSocket(ConnectionManager cMgr, int port, InetAddress bindAddress)
        throws IOException, TransportException
    {
        return cMgr.getSSLFactory().createServerSocket(port, cMgr.CONNECTION_SERVER_BACKLOG, bindAddress);
    }

    /**
     * Create a socket server for a connection.
     * @param csAttrib The connection setup attributes
     * @param cListener The connection event listener.
     * @param cMgr The connection manager instance.
     * @return ConnectionServer instance
     */
    protected SocketConnectionServer createServer(ConnectionSetupAttribute csAttrib,
                                                  ConnectionEventListener cListener,
                                                  ConnectionManager cMgr,
                                                  ServerSocket inServer)
        throws TransportException
    {
        return new SSLSocketConnectionServer(csAttrib, cListener, cMgr, inServer);
    }
}
