package com.ellebex.util.sql;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.SafeThread;

import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Stack;

/**
 * A Database object represents and is used to get a database connection.
 * Its main purpose is to be a connection pool.  I have attempted to make
 * it threadsafe.
 */
public class Database
{
    /**
     * A FileWriter that will write out log files for the database
     */
    protected FileWriter sConnectionLog = null;

    /**
     * A date format that is used for writing out dates in the connection log.
     */
    protected DateFormat sDateFormat =
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    /** Used when during cleanup we don't want to cleanup again ! */
    public boolean mInProgressCleanup = false;


    /** The various DBMS options */
    public static final int ORACLE = 1;
    /**
     * mDatabaseType starts at 0, which matches none of these constants until setDatabaseType is
     * called.
     */
    public static final int MYSQL = 2;
    public static final int POSTGRESQL = 3;

    /** The type of this database (one of the above options) */
    public int mDatabaseType = 0;

    /** How many connections this object keeps around */
    private int mNumConnections;

    /**
     * Target size. The update thread moves mNumConnections toward it one connection per pass.
     */
    private int mDesiredConnections;

    /** The URL of the database that this connects to */
    private String mDatabaseURL;

    /** The user we are connecting to the database as */
    private String mUser;

    /** The password that we authenticate with */
    private String mPassword;

    /** The actual list of connections */
    private Stack mFreeConnectionList;
    /**
     * Connections handed out by getConnection and not yet returned. mNumConnections counts free
     * and used together.
     */
    private Stack mUsedConnectionList;

    /**
     * This is never set to true here, so the guarded status logging stays off. The log call in
     * returnConnection's catch is not guarded.
     */
    private static boolean OUTPUT_STATUS = false;


    /**
     * The Database constructor takes in a bunch of information needed
     * to create a pool of database connections in a generic way, and
     * starts a thread that grows the pool towards numConnections
     * connections.
     * @param url The URL into the database you want to get a connection to.
     * @param user The user you want to authenticate as.
     * @param password The password you want to authenticate with.
     * @param numConnections The number of connections you want to keep
     *  into the database.
     * @param weedOutOldDBConnections whether to periodically replace
     *  connections in the pool.
     */
    public Database(String url, String user, String password, int numConnections, boolean weedOutOldDBConnections)
    {
        if ( OUTPUT_STATUS )
        {
            log("Creating pool to: " + url);
        }
        mFreeConnectionList = new Stack();
        mUsedConnectionList = new Stack();
        mNumConnections = 0;
        mDesiredConnections = numConnections;
        mDatabaseURL = url;
        mUser = user;
        mPassword = password;

        // The pool fills in the background. Straight after construction the free list is empty,
        // and getConnection returns null.
        createUpdatePoolThread();
        if (weedOutOldDBConnections) {
            createWeedOutThread();
        }
    }

    /**
     * Create a new SafeThread that will check this pool every so often
     * to make sure it needs to be changed in size.
     */
    protected void createUpdatePoolThread() {
        final Database pool = this;
        Thread updatePoolSizeThread = new SafeThread() {
            public void run() {
                try {
                    // The flag is checked only between passes, so cleanup stops this thread within
                    // about 5 seconds. Filling 10 connections takes roughly 50 seconds.
                    while (pool.mInProgressCleanup == false) {
                        pool.updatePoolSize();
                        sleep(5*1000);
                    }
                } catch (InterruptedException e) { }
            }
        };

        updatePoolSizeThread.start();
    }

    /**
     * Create a new SafeThread will occasionally remove a connection
     *  and add it back into the pool.  Relational databases
     * tend to destroy idle connections on their own, and this helps
     * avoid that problem.
     */
    protected void createWeedOutThread() {
        final Database pool = this;

        Thread weedOutOldDBConnectionsThread = new SafeThread() {
            public void run() {
                try {
                    while (pool.mInProgressCleanup == false) {
                        // Every 10 minutes one connection is closed and dropped. The update thread
                        // recreates it on a later pass.
                        sleep(10*60*1000);
                        Connection c = null;
                        // When every connection is in use, this retries with one-second pauses
                        // until one is returned or cleanup begins.
                        while (c == null && pool.mInProgressCleanup == false) {
                            c = getConnection();
                            if (c == null) {
                                sleep(1000);
                            }
                        }
                        // Passing true closes the connection and lowers mNumConnections, so the
                        // pool rebuilds through updatePoolSize.
                        returnConnection(c, true);
                    }
                } catch (InterruptedException e) { }
            }
        };
        weedOutOldDBConnectionsThread.start();
    }

    /**
     * Return the database type.   This is one of the above.
     * This is mainly used to know what kind of formatting
     * other classes should use when using this database.
     */
    public int getDatabaseType()
    {
        return mDatabaseType;
    }

    /**
     * set the database type.   This is one of the above.
     * This is mainly used to know what kind of formatting
     * other classes should use when using this database.
     */
    public void setDatabaseType(int inNewType)
    {
        mDatabaseType = inNewType;
    }

    /**
     * Returns how many connections are in the pool.
     */
    synchronized public int getNumConnections() {
        return mNumConnections;
    }

    /**
     * Returns the number of free connections in the pool.
     */
    synchronized public int getNumFreeConnections() {
        return mFreeConnectionList.size();
    }

    /**
     * Returns the number of connections that are currently out.
     */
    synchronized public int getNumConnectionsInUse() {
        return mUsedConnectionList.size();
    }


    /**
     * Retrieve what this pool should be updated to.
     */
    synchronized public int getDesiredNumConnections() {
        return mDesiredConnections;
    }


    /**
     * Remember how many connections we want to keep around.
     */
    synchronized public void setPoolSize(int num) {
        mDesiredConnections = num;
    }

    /**
     * Moves the number of connections in the pool one step towards
     * mDesiredConnections, either by removing a free connection or
     * by creating a new one.
     */
    synchronized public void updatePoolSize() {
        // Each call changes the pool by at most one connection.
        if (mDesiredConnections == mNumConnections) {
            // do nothing !
            return;
        }
        else if (mDesiredConnections < mNumConnections) {
            // fewer conns desired....take it off list and remove it.
            Connection c = getConnection();
            // Shrinking can only use a free connection. While all connections are checked out, the
            // pool stays above the target.
            if (c == null) {
                // no extra there to remove !
                return;
            }
            returnConnection(c, true);
        }
        else {
            // The connection is opened while the monitor is held, so every other synchronized pool
            // method waits until this finishes.
            Connection c = createConnection();
            if (c != null) {
                mFreeConnectionList.push(c);
                mNumConnections++;
            }
            else {
                System.err.println("Can't connect to database.");
            }
        }

    }



    /**
     * Creates a new connection.
     * @return a valid connection, or null if none could be made.
     */
    private synchronized Connection createConnection()
    {
        if ( OUTPUT_STATUS )
        {
            log("Creating new connection.");
        }
        Connection conn = null;
        try
        {
            conn = DriverManager.getConnection(mDatabaseURL, mUser, mPassword);
            if (conn == null)
                return null;

            // test it before we pass it back
            Statement stmt = conn.createStatement();
            stmt.close();

            if ( OUTPUT_STATUS )
            {
                log("Successfully created connection.");
            }
        } catch (SQLException e1) {
            if ( OUTPUT_STATUS )
            {
                log("Error while creating connection: " + e1.toString());
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e2) { }
            }
            if (Logger.isErrorEnabled(this))
                Logger.error("Database", this);
            // Any failure returns null. updatePoolSize then reports it and tries again on its next
            // pass.
            return null;
        }
        return conn;
    }



    /**
     * Returns a valid Connection to the database from the pool.
     * @return a connection to the database, or null if no working
     *  connection is free in the pool.
     */
    public synchronized Connection getConnection()
    {
        if ( OUTPUT_STATUS )
        {
            log("Trying to get a connection.");
        }
        Connection conn = null;

        boolean needToRetry;
        do {
            needToRetry = false;

            // This never waits for a connection. With an empty free list it returns null at once.
            if (mFreeConnectionList.size() > 0)
            {
                // if we have a connection in the pool then return it
                conn = (Connection) mFreeConnectionList.pop();
                // The connection is pushed before it is probed, so returnConnection can remove it
                // from the used list and lower the count if the probe fails.
                mUsedConnectionList.push(conn);

                try {
                    if ( conn.isClosed() ) {
                        throw new SQLException();
                    }

                    // test it before we pass it back
                    Statement stmt = conn.createStatement();
                    stmt.close();
                } catch (SQLException e) {
                    returnConnection(conn, true);
                    conn = null;
                    // A broken connection is discarded and the next free one is tried. The loop
                    // ends when one passes or the list is empty.
                    needToRetry = true;
                    // goto to the head of this do loop again
                }
            }
        } while (needToRetry);

        if ( OUTPUT_STATUS )
        {
            if (conn == null)
            {
                log("Unable to get a connection.");
            }
            else
            {
                log("Got a connection.");
            }
        }
        return conn;
    }

    /**
     * This operation may not be useful in the web app context; however,
     *  it attempts to get a connection (with one second pauses) up to
     *  RETRY_COUNT times.
     */
    public Connection getConnectionWithRetry()
        throws SQLException
    {
        // attempt to retry getting the connection for a certain number of
        // times, but do not do it forever

        final int  RETRY_COUNT = 10;

        // There are up to 10 attempts with 1-second pauses between them. The tenth failure throws
        // without sleeping, so the worst case is about 9 seconds.
        int localRetryCount = 0;
        Connection theReturn = null;

        while (true) {
            // This method is not synchronized, so other threads can use the pool during the
            // pauses.
            theReturn = getConnection();

            if (theReturn != null)
                // if we have got a connectoin just break
                break;
            else {
                // else, wait and try again
                localRetryCount++;
                if (localRetryCount == RETRY_COUNT)
                    throw new SQLException("getConnectionWithRetry(): Couldn't get " +
                        "connection after " + RETRY_COUNT + " tries");

                try {
                    Thread.currentThread().sleep(1000);       // 1 sec
                } catch (InterruptedException ie) {
                    // Catching the interrupt clears the thread's interrupt status. It reaches the
                    // caller only as an SQLException.
                    ColumnDefinition.logError(1,
                        "getConnectionWithRetry", ie);
                    throw new SQLException("(Interrupted) Couldn't get " +
                        "connection after " + RETRY_COUNT + " tries.");
                }
            }
        }

        return theReturn;
    }


    /**
     *  Returns a connection to the pool.
     */
    public void returnConnection(Connection conn)
    {
        // Keeps the connection in the pool if it passes the checks below.
        returnConnection(conn, false);
    }

    /**
     * The checks run in this order: kill request, pending warning, already closed, cleanup in
     * progress. Any one of them marks the connection dead.
     */
    public synchronized void returnConnection(Connection conn, boolean killit)
    {
        if (OUTPUT_STATUS) {
            log("Returning a connection, "
                + "killit\t= " + killit
                + ", ...");
        }
        // A null connection is ignored, so the value returned by a failed getConnection can be
        // passed back without harm.
        if (conn == null)
        {
            if (OUTPUT_STATUS) {
                log("null\tconnection.");
            }
            return;
        }

        // if here, remove it none the less for now..
        mUsedConnectionList.removeElement(conn);

        boolean dead = false;
        SQLWarning warning = null;

        try {
            if ( killit == true )
            {
                conn.close();
                throw new SQLException("Closed connection");
            }
            // Any pending warning causes the connection to be discarded, even a harmless one.
            warning = conn.getWarnings();
            if (warning != null) {
                conn.close();
                throw new SQLException("SQL\twarning: " + warning);
            }
            if (conn.isClosed()) {
                throw new SQLException("The\tdatabase connection\t"
                    + "is already closed.");
            }
            if (mInProgressCleanup == true)
            {
                conn.close();
                throw new SQLException("The\tdatabase connections are "
                    + "being cleaned up and removed.");
            }
        } catch (SQLException e) {
            dead = true;
            // remove this element from the list of free connections
            mFreeConnectionList.removeElement(conn);

            // Unlike the other calls, this one is not guarded by OUTPUT_STATUS. Output still
            // depends on debug logging being enabled.
            log("Removed DB connection: " + e);
        }
        // if this connection has an warning, is closed,
        // the pool is being cleaned up or
        // we got told to kill the connection,
        if (dead) {
            // then kill this connection
            if (OUTPUT_STATUS) {
                log("Connection was killed.");
            }
            // A dead connection only lowers the count. The update thread opens a replacement.
            mNumConnections--;
        } else {
            if (OUTPUT_STATUS) {
                log("Connection was returned to pool.");
            }
            // else, the connection is still good in the database user's
            // eyes and it isn't closed, so return it to the pool to be used
            // again.
            mFreeConnectionList.push(conn);
        }
    }

    /**
     *  Cleans up all of the database connections provided
     * by this class.
     */
    public synchronized void cleanupPool()
    {
        if (OUTPUT_STATUS) {
            log("Cleaning up connection pool.");
        }
        // This is set first, so connections returned from now on are closed rather than pooled,
        // and both background threads stop at their next check.
        mInProgressCleanup = true;

        cleanupPoolHelper(mFreeConnectionList);

        // sleep for a few seconds waiting around for
        // the database connections to get cleaned up if any are in use
        try
        {
            // The monitor stays held during this pause, so no synchronized pool method, including
            // returnConnection, runs until it ends.
            Thread.currentThread().sleep(5000);
        }
        catch (Exception e1)
        {
        }

        cleanupPoolHelper(mFreeConnectionList);
        // This also closes connections still checked out. Callers holding them will find them
        // closed.
        cleanupPoolHelper(mUsedConnectionList);

        if (OUTPUT_STATUS) {
            log("Finished cleaning up\tpool.");
        }
    }

    /** Used for cleaning up the used/free list .... */
    private synchronized void cleanupPoolHelper(Stack aConnectionStack)
    {
        if (aConnectionStack != null)
        {
            while ( aConnectionStack.size() > 0)
            {
                Connection conn = (Connection)  aConnectionStack.pop();
                try
                {
                    conn.close();
                } catch (SQLException e1) { }
            }
        }
    }

    /**
     * Runs the full cleanup, including its 5-second pause, unless cleanupPool has already been
     * called.
     */
    protected void finalize() throws Throwable
    {
        if (mInProgressCleanup == false)
        {
            cleanupPool();
        }
    }

    /**
     * If we need to debug, this method is useful
     */
    protected synchronized void log(String message)
    {
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Database: " + message, this);
        }
    }

    /**
     * Returns a status string with the sizes of the free and used
     * connection lists.
     */
     public String getStatusString()
     {
         // Not synchronized, so the two sizes may come from different moments.
         String theReturnStr =" freelist: " + mFreeConnectionList.size();
         theReturnStr += "; " + "usedlist: " + mUsedConnectionList.size() ;

        return theReturnStr;
     }


}
