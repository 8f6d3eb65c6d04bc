package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.Uninterruptible;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Connection that communicates over the Socket interface.
 */
public class SocketConnection extends Connection
{
    private CloseSocket mCloseSocket;

    /**
     * Constructor
     * @param cListener The connection event listener.
     * @param is The InputStream for reading data.
     * @param os The OutputStream for writing data.
     * @param local The local end of the connection.
     * @param remote The remote end of the connection.
     * @param info Which side of the connection this is.
     * @param connType The connection type.
     * @param socket The Socket that was created for this connection.
     */
    SocketConnection(ConnectionEventListener cListener, InputStream is, OutputStream os,
                     RoxAddress local, RoxAddress remote, TransportInfo info,
                     String connType,
                     Socket socket)
        throws TransportException
    {
        super(cListener,is,os,local,remote, info, connType);
        this.mCloseSocket = new CloseSocket(socket);
    }


    protected synchronized void close()
    {
        if (closed) return;

        super.close();

        try
        {
            mCloseSocket.run();
        }
        catch (Exception ioe)
        {
            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("Exception when closing socket:"+this,ioe,this);
            }
        }
    }

    private static class CloseSocket extends Uninterruptible
    {
        private Socket mSocket;
        public CloseSocket(Socket inSocket)
        {
            mSocket = inSocket;
        }

        protected Object execute() throws Exception
        {
            mSocket.close();
            return null;
        }
    }
}
