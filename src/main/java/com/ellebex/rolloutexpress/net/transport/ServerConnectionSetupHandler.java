package com.ellebex.rolloutexpress.net.transport;

abstract class ServerConnectionSetupHandler
{
    /*
      Abstract class representing the handler for the type of the request
    */
    protected ServerConnectionSetupHandler()
    {
    }

    /**
     * Start the server based on the type in {@link ConnectionSetupAttribute#getType}.
     *
     * @param csAttrib the attribute with type and local address to start a server for.
     * @return {@link ConnectionServer} instance potentially containing a ServerSocket.
     * @throws TransportException
     */
    abstract ConnectionServer startServer(ConnectionSetupAttribute csAttrib,
                                          ConnectionEventListener cListener,
                                          ConnectionManager cMgr)
        throws TransportException;

    /*
      Get the Type string that this ServerConnectionSetupHandler handles
    */
    abstract String getHandledType();
}
