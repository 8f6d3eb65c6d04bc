package com.ellebex.rolloutexpress.net.transport;

/**
 * Interface for managing servers as seen by the 
 * connection manager
*/
public interface ConnectionServer {
    
    /**
     * Shutdown the servers.  No more connection requests
     * will be honoured by this server
    */
    public void shutdown();
}
