package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * The base class for handling creation of a SocketServer.
 * <p>
 * Subclasses provide the server socket and may override the creation of the
 * SocketConnectionServer (a SafeThread that accepts connections and wraps
 * them in SocketConnection objects).
 */


abstract class SocketServerConnectionHandler extends ServerConnectionSetupHandler {


    /**
     * Begins the accept thread. This thread listens for connections and sets them
     * up to receive a ROX Address.
     * @param csa details used to listen to
     * @param cel the listener the accept thread is registered with
     * @param cMgr the connection manager
     * @see ServerConnectionSetupHandler#startServer
     * @return the ConnectionServer that was created
     * @throws TransportException if the type is not handled or the server socket cannot be created
     */
    final ConnectionServer startServer(ConnectionSetupAttribute csa, ConnectionEventListener cel, ConnectionManager cMgr) throws TransportException {
        // A setup attribute of another type is rejected before any socket is opened.
        if (! csa.getType().equals(getHandledType())) {
            throw new TransportException(NetMessageCode.TRNS_CONN_HANDLER_INVALID_TYPE,
                    new String[] {getHandledType(),csa.getType()});
        }
        RoxAddress addr = null;
        try {
            addr =  new RoxAddress(csa.getAddress(), csa.getPort());
            // The address is resolved by name first. An unknown host is an IOException and is
            // reported below as a server socket error.
            SocketConnectionServer scs = createServer(csa,cel, cMgr, createServerSocket(cMgr, csa.getPort(),InetAddress.getByName(csa.getAddress())));

            // The accept thread is registered for start only after the server has been created.
            cel.registerThreadForStart(scs);
            return scs;
        } catch (IOException ioe) {
            // IOExceptions from resolving, binding or creating the server are all wrapped in this
            // one error code.
            throw new TransportException(NetMessageCode.TRNS_SERVER_SOCKET_ERROR, ioe,
                    new String[] { addr.toString()});
        }
    }


    /**
     * Creates the Basic SocketConnectionServer. This allows
     * subclasses to override this method and provide their own
     * subclass for server.
     * @param csAttrib        ConnectionSetupAttribute
     * @param cListener       ConnectionEventlistener
     * @param cMgr            ConnectionManager
     * @param inServerSocket  ServerSocket
     * @return SocketConnectionServer
     */
    protected SocketConnectionServer createServer(ConnectionSetupAttribute csAttrib,
            ConnectionEventListener cListener,
            ConnectionManager cMgr,
            ServerSocket inServerSocket) throws TransportException {
        // The returned thread is not started here. startServer registers it with the listener so
        // it is started later.
        return new SocketConnectionServer(csAttrib,cListener,cMgr,inServerSocket);
    }

    /**
     * Subclasses bind the socket to the given port and address. An IOException is wrapped by
     * startServer, and a TransportException passes through unchanged.
     */
    abstract ServerSocket createServerSocket(ConnectionManager cMgr,
            int port,
            InetAddress address) throws IOException, TransportException;

}
