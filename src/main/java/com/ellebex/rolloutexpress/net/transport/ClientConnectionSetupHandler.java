package com.ellebex.rolloutexpress.net.transport;

/**
 * One handler per ConnectionSetupAttribute type. ClientConnectionManager registers one for each
 * type and picks it through the attribute's type when setting up a connection.
 */
public abstract class ClientConnectionSetupHandler {

    /**
     * Returns the ConnectionSetupAttribute type that this handler handles
     * it is not allowed for an implementation of this interface to throw an
     * exception.
     */
    public abstract String getHandledType();

    /**
     * Sets up a connection with the configured remote host
     *
     * @param channel the listener notified about the connection
     * @param setupAttr the setup attributes of the connection
     * @param addr the address to connect to
     * @return the newly setup connection
     * @exception TransportException when the connection cannot be set up
     */
    public abstract Connection setupConnection(ConnectionEventListener channel,
            ConnectionSetupAttribute setupAttr, RoxAddress addr)
            throws TransportException;

    /**
     * Sets up a connection with the configured remote host through the given
     * tunneled connect address.
     */
    public abstract Connection setupConnection(ConnectionEventListener cel,
            ConnectionSetupAttribute csa, RoxAddress roxAddr, String tunneledConnectAddress)
        throws TransportException;
}
