/*
 * Describes one application instance: its ID, AppType and ConnectionType, and the host it belongs
 * to. It also carries addressing data (RoxAddress, IP address and port), parameters, a parent
 * instance ID and an update count.
 */
package com.sun.n1.sps.model.host;

import com.sun.n1.sps.model.util.RoxAddress;

public interface AppInstance {

    /* observer */

    public AppInstanceID getID();

    public AppType getType();

    public ConnectionType getConnectionType();

    public HostID getHostID();

    public RoxAddress getRoxAddress();

    public String getIPAddress();
    
    public int getPort();

    public String getParameters();

    public AppInstanceID getParentID();

    public int getUpdateCount();
}
