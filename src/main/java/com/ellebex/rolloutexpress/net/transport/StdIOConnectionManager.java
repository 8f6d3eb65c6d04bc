/*
 * Manages a single server-side connection built over the given input and output streams. The
 * constructor creates that connection and calls postCreate on it. When createdConnection runs for
 * a connection, it registers the connection and its local id with the connection manager and sends
 * every destination without a specific route to the connection's remote id. releaseConnection
 * undoes each of those steps, clears the default route and then reports the closed IO connection.
 * Handshakes on this side use a server conductor carrying the application's version number.
 */
package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.util.logger.Logger;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A <CODE>ConnectionEventListener</CODE> for managing an IO connection.
 *
 *
 */
public class StdIOConnectionManager extends ConnectionEventListener
{
    //////////////////////////////////////////////////////////////////
    ///// Primary Interface

    public StdIOConnectionManager( ConnectionManager cMgr,
                                   RouteTable rTable,
                                   InputStream is,
                                   OutputStream os,
                                   RoxAddress local,
                                   RoxAddress remote,
                                   NetSubsystem nss )
        throws TransportException {

        super( cMgr );

        this.routeTable = rTable;

        ///// Main Connection
        Connection mConn = new Connection( this, is, os, local, remote
                                           , TransportInfo.SERVER_SIDE ,ConnectionSetupAttribute.TYPE_SSH );
        // No field of this class keeps mConn; the connection is reached again only through the
        // Connection passed to the callbacks.
        mConn.postCreate();

        return;

    }


    ///// Primary Interface
    //////////////////////////////////////////////////////////////////




    //////////////////////////////////////////////////////////////////
    ///// Implements ConnectionEventListener

    public void createdConnection(Connection c) throws TransportException {
        this.cManager.addConnection( c );
        this.cManager.addLocalEndpoint( c.getLocalId() );
        // The same local id becomes both a local endpoint and the client local endpoint address.
        this.cManager.setClientLocalEndpointAddress( c.getLocalId() );

        // With the default route set to the peer, any destination without a more specific route is
        // sent over this stream connection.
        this.routeTable.setDefaultRoute(c.getRemoteId());

        return;

    }


    public void releaseConnection(Connection c) {
        this.cManager.releaseConnection( c );
        this.cManager.removeLocalEndpoint( c.getLocalId() );

        // Setting the default route to null leaves no fallback route once this stream connection
        // is gone.
        this.routeTable.setDefaultRoute( null );

        // This is called last, after the connection and its endpoint have already been removed
        // from the manager.
        cManager.closedIOConnection();

        return;

    }


    ///// Implements ConnectionEventListener
    //////////////////////////////////////////////////////////////////




    //////////////////////////////////////////////////////////////////
    ///// Package Level Interface

    HandshakeConductor getHandshaker() {
        // Each call builds a new conductor from the transport manager and the version number it
        // reaches through the net subsystem.
        return ( new ServerHandshakeConductor( cManager.getTransportManager()
                                               , cManager.getTransportManager().getNetSubsystem().getApplication().getRoxVersionNumber() ) );
    }

    ///// Package Level Interface
    //////////////////////////////////////////////////////////////////




    //////////////////////////////////////////////////////////////////
    ///// Member Variables and Constants

    ///// Check Main Connection
    private class CheckMainConnection implements Runnable {
        CheckMainConnection(TransportControl tControl, RoxAddress remoteAddress) {
            this.remoteAddress = remoteAddress;
            this.tControl = tControl;
        }

        /**
         * Each run sends one blocking ping and only logs the outcome. Any exception is caught and
         * logged, so none escapes run.
         */
        public void run() {
            try {

                if ( Logger.isDebugEnabled( this ) ) {
                    Logger.debug("Pinging main connection remote endpoint:" + remoteAddress, this);
                }

                PingResult pr = tControl.ping( remoteAddress );

                if ( Logger.isDebugEnabled( this ) ) {
                    Logger.debug("Pinged main connection remote endpoint:" + pr, this);
                }

            } catch( java.lang.Exception e ) {
                if ( Logger.isErrorEnabled(this) ) {
                    Logger.error("Error pinging the main connection remote endpoint", e, this);
                }
            }
        }

        private RoxAddress remoteAddress;
        private TransportControl tControl;

    }



    ///// Member Variables and Constants
    //////////////////////////////////////////////////////////////////


    //////////////////////////////////////////////////////////////////
    ///// Private Member Variables and Constants

    private RouteTable routeTable;

    public static int CHECK_MAIN_CONN_FREQ = 1;

    ///// Private Member Variables and Constants
    //////////////////////////////////////////////////////////////////

}
