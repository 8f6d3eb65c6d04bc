package com.ellebex.rolloutexpress.persist.sql;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.util.locks.DeadlockException;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.FIFOQueue;

import java.sql.SQLException;
import java.util.Stack;

/**
 * This connection manager will hold connections and serve them up to callers who request
 * them.  If all connections are outstanding then callers wait in line until one is returned.
 *
 * When connections are returned they are checked to make sure they haven't gone corrupt.  On bad
 * connections we dump them since we have no way to recover old ones.
 *
 */


public class ConnectionPool {
    private Database mDB;
    /**
     * Connections move between these two stacks. LIFO order means the most recently returned free
     * connection is handed out first.
     */
    private Stack mUsedConnections;
    private Stack mFreeConnections;


    /**
     * A worker has to acquire this before they can do work.
     * they will release this when their space in the ConnectionPool is freed
     */
    private FIFOQueue mThreadQueue;

    private int mConnectionCheckoutLimit;

    /**
     * No connections are opened here; they are created on demand in getConnection.
     * inMaxConnections only sizes the wait queue.
     */
    public ConnectionPool(Database inDB, int inMaxConnections, int inConnectionCheckoutTimeLimit) {
        mDB = inDB;
        mUsedConnections = new Stack();
        mFreeConnections = new Stack();
        mConnectionCheckoutLimit = inConnectionCheckoutTimeLimit;
        mThreadQueue = new FIFOQueue(inMaxConnections);
    }

    public synchronized int getNumFreeConnections() {
        return mFreeConnections.size();
    }

    public synchronized int getNumConnectionsInUse() {
        return mUsedConnections.size();
    }

    public synchronized int getNumAllocatedConnections() {
        return (mFreeConnections.size() + mUsedConnections.size());
    }

    /**
     * @return The most recently returned free connection or a newly opened one.
     */
    public DBConnection getConnection() throws ConnectionNotAvailable {
        DBConnection conn = null;
        boolean exceptionThrown = false;

        // Grab the first spot in line.
        try {
            // Acquired outside synchronized(this). A thread waiting here must not hold the pool's
            // monitor, or returnConnection, which needs that monitor before releasing a slot,
            // could never run.
            mThreadQueue.acquire();
            exceptionThrown = false;
        } catch (InterruptedException e) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error("Couldn't acquire connection", e, this);
            }
            throw new ConnectionNotAvailable(new ROXMessage("pm.cp.NO_CONNECTION", new String[]{}));
        } catch (DeadlockException e) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error("Couldn't acquire connection", e, this);
            }
            throw new ConnectionNotAvailable(new ROXMessage("pm.cp.NO_CONNECTION", new String[]{}));
        }
        // Now that we have grabbed a spot in line we need to make
        // sure to release that once we are done

        try {
            synchronized (this) {

                Logger.debug("Retreiving Connection "
                    + getNumConnectionsInUse()
                    + " connections in use "
                    + getNumFreeConnections()
                    + " free ", this);

                // Bad free connections are closed and dropped rather than pushed back, so the
                // allocated count shrinks by one for each.
                while (conn == null && mFreeConnections.size() > 0) {

                    // Grab the latest free connection, test it.  If a connection is bad then
                    // trash it, redraw a new connection and test it.  Lather rinse repeat until
                    // we get a connection or we end up creating a new connection.

                    conn = (DBConnection) mFreeConnections.pop();
                    if (Logger.isDebugEnabled(this)) {
                        Logger.debug("Popped " + conn + " off of free pool", this);
                    }
                    try {
                        conn.testConnection();
                    } catch (java.sql.SQLException e) {
                        conn.closeThrowsNoExceptions();
                        if (Logger.isDebugEnabled(this)) {
                            Logger.debug("Closing bad connection: " + conn, this);
                        }
                        conn = null;
                    }
                } //while

                SQLException connError = null;
                // Only reached once the free stack is empty. One new connection is opened; if that
                // fails, its SQLException becomes the nested cause.
                if (conn == null) {
                    try {
                        conn = mDB.getNewConnection();
                    } catch (java.sql.SQLException e) {
                        conn = null;
                        connError = e;
                    }
                }

                if (conn != null) {
                    mUsedConnections.push(conn);
                } else {
                    throw new ConnectionNotAvailable(new ROXMessage("pm.cp.NO_CONNECTION", new String[]{}),connError);
                }             

            } //synchronized thread

        } catch (Throwable e) {
            // Any failure inside, including an Error, surfaces as ConnectionNotAvailable and gives
            // the queue slot back. On success the slot stays held until returnConnection.
            exceptionThrown = true;
            if (e instanceof ConnectionNotAvailable) {
                throw (ConnectionNotAvailable) e;
            } else {
                // Either SQLExcpetion or UnexpectedException
                throw new ConnectionNotAvailable(e);
            }
        } finally {
            if (exceptionThrown) {
                mThreadQueue.release(null);                
            }
        }


        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Get Connection Completed - "
                + "returning:  "
                + conn + " "
                + " Connections free now: "
                + mFreeConnections.size()
                + " Connections Used: "
                + mUsedConnections.size(), this);
        }
            return conn;


    }

    /**
     * Returns a connection to this obj.  This must be returned after being checked out to keep
     * this pool stable.
     *
     * @param inConnection
     */
    public synchronized void returnConnection(DBConnection inConnection) {
        Logger.debug("Returng Connection "
            + getNumConnectionsInUse()
            + " connections in use "
            + getNumFreeConnections()
            + " free ", this);
        try {
            // Call this exactly once per successful getConnection. The finally below releases a
            // queue slot every time, even if inConnection was not in the used stack.
            mUsedConnections.remove(inConnection);
            boolean connectionIsBad = false;


            try {
                // clearWarnings doubles as the health check; a connection that fails it is closed
                // instead of pooled.
                inConnection.clearWarnings();
            } catch (SQLException e) {
                connectionIsBad = true;
            }

            if (connectionIsBad) {
                inConnection.closeThrowsNoExceptions();
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Destroying connection " + inConnection, this);
                }

            } else {
                mFreeConnections.push(inConnection);

                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Added connection "
                        + inConnection
                        + " to the free pool", this);
                }
            }
        } finally {
            mThreadQueue.release(null);
        }

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Connection Checked in: "
                + inConnection
                + " Connections free now: "
                + mFreeConnections.size()
                + " Connections Used: "
                + mUsedConnections.size(), this);
        }
    }

    /**
     * Empties the given stack. Close errors are logged, not thrown, so one bad connection does not
     * stop the rest from closing.
     */
    private synchronized void closeAllConnectionsOnStack(Stack inConnectionStack) {

        if (inConnectionStack != null) {
            while (!inConnectionStack.isEmpty()) {
                DBConnection conn = (DBConnection) inConnectionStack.pop();
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Closing connection: " + conn, this);
                }
                conn.closeThrowsNoExceptions();
            }
        }

    }

    /**
     * shuts down and closes off all connections
     */
    public synchronized void shutdown() {
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Database " + this + " is shutting down ", this);
        }

        // Also closes connections that are currently checked out; queue slots are not released
        // here.
        closeAllConnectionsOnStack(mFreeConnections);
        closeAllConnectionsOnStack(mUsedConnections);

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Database " + this + " shutdown complete", this);
        }
    }

    protected synchronized void finalize() throws Throwable {
        // Runs shutdown when the pool is garbage collected, closing whatever is still in either
        // stack.
        shutdown();
    }

}
