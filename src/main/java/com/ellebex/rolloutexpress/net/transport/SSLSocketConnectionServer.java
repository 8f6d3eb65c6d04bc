/*
 * Server-side counterpart of the SSL client handler: each socket accepted by
 * SocketConnectionServer has its certificate chain checked before it is returned. This server is
 * created by SSLServerConnectionHandler over a server socket from the SSL factory. A socket that
 * fails the check is closed, and the exception propagates.
 */
package com.ellebex.rolloutexpress.net.transport;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

public class SSLSocketConnectionServer extends SocketConnectionServer
{
    /**
     * Constructor
     * @param csa Connection setup attributes
     * @param cel Connection event listener.
     * @param cMgr Connection manager instance.
     */
    protected SSLSocketConnectionServer(ConnectionSetupAttribute csa,
                                        ConnectionEventListener cel,
                                        ConnectionManager cMgr,
                                        ServerSocket inServerSocket) throws TransportException
    {
        super(csa, cel, cMgr,inServerSocket);
    }


    protected Socket accept() throws TransportException, IOException
    {
        // The cast holds because the server socket comes from the SSL factory's
        // createServerSocket.
        SSLSocket socket = (SSLSocket) super.accept();
        boolean succeeded = false;
        try
        {
            cManager.getSSLFactory().verifyCertificateChain(socket, true);
            succeeded = true;

        }
        finally
        {
            // No catch here: if close throws, under Java finally rules that exception replaces the
            // verification error.
            if (!succeeded) socket.close();
        }

        return socket;
    }
}
