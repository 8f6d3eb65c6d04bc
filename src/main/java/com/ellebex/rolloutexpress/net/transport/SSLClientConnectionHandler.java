/*
 * Opens client-side SSL sockets for the setup path in SocketClientConnectionHandler, which calls
 * createSocket and wraps the result in a SocketConnection. The socket comes from the connection
 * manager's SSL factory. Its certificate chain is checked before it is returned, and the socket is
 * closed if the check fails.
 */
package com.ellebex.rolloutexpress.net.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

public class SSLClientConnectionHandler extends SocketClientConnectionHandler
{
    /**
     * Create an SSL socket and verify the certificate chain.
     */
    protected Socket createSocket(ConnectionManager cMgr, InetAddress address, int port)
        throws IOException, TransportException
    {
        SSLFactory sslFactory = cMgr.getSSLFactory();
        SSLSocket socket = sslFactory.createSocket(address, port);
        // The flag lets the finally block close the socket only when verification threw, so a
        // failed check leaves no open socket while its exception still propagates.
        boolean verified = false;
        try
        {
            sslFactory.verifyCertificateChain(socket, false);
            verified = true;
        }
        finally
        {
            if (!verified)
            {
                try
                {
                    // A close failure is ignored so the verification exception is the one the
                    // caller sees.
                    socket.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
        return socket;
    }

    public String getHandledType()
    {
        // The base setupConnection compares this with the attribute's type before creating any
        // socket.
        return ConnectionSetupAttribute.TYPE_SSL;
    }
}
