package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.ConnectionType;

/**
 * Contains the attributes that are used to set up a connection.
 * Describes a server endpoint on the local machine, and the
 * attributes describing how access is allowed from remote 
 * machines.
*/
public final class ConnectionSetupAttribute implements RPCSerializable {
    // Pinned to the value computed before hashCode was added, so RPC peers of earlier builds
    // still read and send ConnectionSetupAttributes.
    static final long serialVersionUID = -4127388949661105960L;

    /**
     * String forms of ConnectionType, for comparing with the value getType returns.
     */
    public static final String TYPE_RAW = ConnectionType.RAW.toString();
    public static final String TYPE_SSH = ConnectionType.SSH.toString();
    public static final String TYPE_SSL = ConnectionType.SSL.toString();    
    
    private String address;
    private int port;
    private ConnectionType type;
    private String parameters;

    /**
     * Private, so callers outside this class must use the four-argument constructor.
     */
    private ConnectionSetupAttribute() {}

    /**
     * Create a new ConnectionSetupAttribute
     *
     * @param ipAddress String representing the IP Address
     * @param port Port number to connect to
    */
    public ConnectionSetupAttribute(String ipAddress, int port, 
                                    ConnectionType type, String parms) {
        this.address = ipAddress;
        this.port = port;
        this.type = type;
        this.parameters = parms;
    }

    /**
     * Gets the IP Address
     *
     * @return IP Address
    */
    public String getAddress() {
        return(address);
    }

    /**
     * Gets the port
     *
     * @return Port
    */
    public int getPort() {
        return(port);
    }

    /**
     * Returns the type of the connection
     *
     * @return Type of connection
    */
    public String getType() {
        // Throws NullPointerException if the attribute was built with a null type.
        return type.toString();
    }
    
    public ConnectionType getConnectionType() {
        return this.type;
    }

    /**
     * address, type and parameters must be non-null on both sides, or this throws
     * NullPointerException. The port is compared by value.
     */
    public boolean equals(Object obj) {
        boolean result = false;
        if((obj != null) && (obj instanceof ConnectionSetupAttribute)) {
            ConnectionSetupAttribute csa = (ConnectionSetupAttribute)obj;
            return (csa.address.equals(this.address) && csa.port == this.port &&
                    csa.type.equals(this.type) && csa.parameters.equals(this.parameters));
        }
        return result;
    }

    public int hashCode() {
        return java.util.Objects.hash(address, port, type, parameters);
    }
    
    public String getParameters() {
        return this.parameters;
    }
    
    /**
     * @see java.lang.Object#toString
    */
    public String toString() {
        return("ConnectionSetupAttribute:ipAddress" + address + ":port:" + 
                            port + ":type:" + type + ":parameters:" + parameters);
    }
}
