package com.ellebex.rolloutexpress.net.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Connection creator package a simple Raw Socket Client.  Used for 
 * a typical non-session environment, is what is called as "none" mode
 * in socket createion mode.
 *  
 * Points to a Raw Client Connection Handler
*/
final class RawClientConnectionHandler extends SocketClientConnectionHandler {
    
    /**
     * Returns the connection type that this handler creates
    */
    public String getHandledType() {
        return ConnectionSetupAttribute.TYPE_RAW;
    }

    /**
     * Create a socket 
     * @param inetAddress InetAddress to create the socket to
     * @param inPort port to create the socket to
    */
    protected Socket createSocket(ConnectionManager cMgr,
    							  InetAddress inetAddress, int inPort) 
                                      throws IOException {
        
        // The Socket constructor connects at once, so a refused or unreachable host surfaces here
        // as an IOException. cMgr plays no part for raw sockets.
        return(new Socket(inetAddress, inPort));
    }
}
