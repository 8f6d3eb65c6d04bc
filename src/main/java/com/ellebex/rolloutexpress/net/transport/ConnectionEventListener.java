package com.ellebex.rolloutexpress.net.transport;

/**
 * This class serves as a call back mechanism between a socket connection, and a connection manager.
 * It is used by the connection  to notify the ConnectionManager of io events.
 *
 */
abstract class ConnectionEventListener {
    protected ConnectionEventListener(ConnectionManager cMgr) {
        this.cManager = cMgr;
        // Both limits are copied from the manager once, when the listener is built.
        CONNECTION_HANDSHAKE_TIMEOUT = cMgr.CONNECTION_HANDSHAKE_TIMEOUT;
        CONNECTION_TIMEOUT_TASK_RANGE = cMgr.CONNECTION_TIMEOUT_TASK_RANGE;
    }

    /**
     * Called when the connection is created
     */
    abstract void createdConnection(Connection c) throws TransportException;

    /**
     * Called when the connection is released or closed
     */
    abstract void releaseConnection(Connection c);

    /**
     * Returns the Handshaker class for this connection.
     */
    abstract HandshakeConductor getHandshaker();

    /**
     * Called with a TransportMessage from the connection.  Passes it on to the connection manager.
     */
    final void receivedMessage(Connection c, TransportMessage msg) {
        cManager.receivedMessage(c, msg);
    }

    /**
     * Called to register a thread with the connection manager which should be started.
     */
    final void registerThreadForStart(Thread thr) {
        cManager.registerThreadForStart(thr);
    }

    /**
     * Called when a message could not be delivered as a result of an error on send().
     */
    final void messageNotDelivered(TransportMessage msg, Exception ex) {
        cManager.undeliveredMessage(msg, ex);
    }

    /**
     * This is the ConnectionManager that the ConnectionEventListener hooks into.
     */
    protected ConnectionManager cManager;

    /**
     * Returns the ConnectionManager of the ConnectionEventListener
     */
    ConnectionManager getConnectionManager() {
        return cManager;
    }

    /**
     * Integer value representing the timeout of a handshake request in milliseconds.
     */
    final int CONNECTION_HANDSHAKE_TIMEOUT;

    /**
     * Number of timeout checks a connection may stay idle for before it is autoclosed.
     */
    final int CONNECTION_TIMEOUT_TASK_RANGE;
}
