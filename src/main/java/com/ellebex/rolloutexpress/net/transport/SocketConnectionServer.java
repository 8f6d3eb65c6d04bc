/*
 * Runs the accept loop of a server socket on its own thread, wrapping each accepted socket in a
 * server-side SocketConnection that is then set up by postCreate. While the loop runs, the local
 * address is registered with the connection manager, and it is removed again when the loop ends
 * for any reason. shutdown may be called from another thread: it sets a flag and closes the server
 * socket, which wakes the blocked accept and lets the loop end.
 */
package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.SafeThread;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLException;

class SocketConnectionServer extends SafeThread implements ConnectionServer {
    private ServerSocket serverSocket;
    private RoxAddress localAddress;
    private ConnectionSetupAttribute mSetupAttrib;
    private ConnectionEventListener cListener;
    protected final ConnectionManager cManager;
    /**
     * Set only by shutdown; it makes the loop drop a socket accepted after shutdown and log the
     * resulting accept failure at debug level rather than as an error.
     */
    private boolean shutdownInitiated = false;

    public void run() {
        try {
            Socket socket = null;
            Connection connection = null;
            cManager.addLocalEndpoint(localAddress);

            // closeServer sets serverSocket to null, so either a close or a null field ends the
            // loop.
            while (serverSocket != null && !serverSocket.isClosed()) {
                try {
                    if (Logger.isDebugEnabled(this)) {
                        Logger.debug("Before accept on server connection:" + serverSocket, this);
                    }
                    // Reset on every pass so the catch blocks never close a socket from an earlier
                    // pass that now belongs to a connection.
                    socket = null;
                    socket = accept();
                    if (shutdownInitiated) {
                        closeAcceptedSocket(socket);
                        break;
                    }
                    // An overriding accept may return null; the loop then simply waits for the
                    // next client.
                    if (socket == null) {
                        continue;
                    }
                    connection = new SocketConnection(cListener,
                            socket.getInputStream(),
                            socket.getOutputStream(),
                            localAddress,
                            new RoxAddress(socket.getInetAddress(),socket.getPort()),
                            TransportInfo.SERVER_SIDE,
                            mSetupAttrib.getType(),
                            socket);

                    connection.postCreate();
                } catch (SecurityException se) {
                    if (Logger.isErrorEnabled(this)) {
                        Logger.error("Security Exception when accepting connection",se,this);
                    }
                } catch (TransportException te) {
                    if (Logger.isErrorEnabled(this)) {
                        Logger.error("Transport Exception when accepting connection"+":sock:"+socket, te,this);
                    }
                    closeAcceptedSocket(socket);
                } catch (SSLException e) {
                    if (Logger.isErrorEnabled(this)) {
                        Logger.error("SSL Exception when accepting connection"+":sock:"+socket , e,this);
                    }
                    closeAcceptedSocket(socket);
                    throw e;
                } catch (IOException e) {
                    if (shutdownInitiated) {
                        if (Logger.isDebugEnabled(this)) {
                            Logger.debug("Shutting down socket:Exception when accepting socket connection",
                                    e, this);
                        }
                    } else {
                        if (Logger.isErrorEnabled(this)) {
                            Logger.error("Exception when accepting socket connection",e,this);
                        }
                    }
                    closeAcceptedSocket(socket);
                }
            }
        } catch (Exception e) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error("Unexpected Exception when accepting socket connection",e,this);
            }
        } finally {
            cManager.removeLocalEndpoint(localAddress);
            closeServer();
        }
    }

    protected SocketConnectionServer(ConnectionSetupAttribute csa, ConnectionEventListener cel, ConnectionManager cMgr, ServerSocket inServerSocket) throws TransportException {
        // Names the thread from the type and port; for example, type T and port 9000 give
        // "TAccept-Thread:9000".
        super(csa.getType() + "Accept-Thread:" + csa.getPort());
        cListener = cel;
        cManager = cMgr;
        localAddress =  new RoxAddress(csa.getAddress(),csa.getPort());
        serverSocket = inServerSocket;
        mSetupAttrib = csa;
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Created server:" + serverSocket,this);
        }
    }

    public void shutdown() {
        // Set before the socket is closed so the loop sees the flag when the blocked accept fails.
        shutdownInitiated = true;
        if (Logger.isInfoEnabled(this)) {
            Logger.info("Shutting down server:",this);
        }
        this.interruptSafe();
        closeServer();
    }

    protected Socket accept() throws IOException, TransportException {
        return serverSocket.accept();
    }

    /**
     * Synchronized because both shutdown and the accept thread's finally block call it; setting
     * the field to null makes any later call do nothing.
     */
    private synchronized void closeServer() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ioe) {
                if (Logger.isWarnEnabled(this)) {
                    Logger.warn("Error closing server socket:",ioe,this);
                }
            }
            if (Logger.isWarnEnabled(this)) {
                Logger.warn("Server Socket closed:" + serverSocket,this);
            }
            serverSocket = null;
        }
    }

    /**
     * Close errors are ignored because the socket is being discarded anyway.
     */
    private static void closeAcceptedSocket(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

}
