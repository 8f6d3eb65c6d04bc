package com.ellebex.rolloutexpress.net.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Connection creator package a simple Raw Socket Server.  Creates a simple
 * server socket that listens to the port and handles connection.
 *  
 * 
*/
final class RawServerConnectionHandler extends SocketServerConnectionHandler {
        
        
    /**
     * Creates a Server Socket 
     * @param inPort the port to which to create a server socket
     * @returns ServerSocket 
    */
    ServerSocket createServerSocket(ConnectionManager cMgr, 
    								int inPort,
                                    InetAddress bindAddress) throws IOException {
        // The backlog comes from configuration. A null bindAddress listens on all local addresses,
        // and port 0 lets the system choose one.
        return (new ServerSocket(inPort, cMgr.CONNECTION_SERVER_BACKLOG, bindAddress));
    }

    /**
     * Returns the ConnectionType that this server handles.  
     * 
     * @return ConnectionType TYPE_RAW
    */
    String getHandledType() {
        return ConnectionSetupAttribute.TYPE_RAW;
    }
}
