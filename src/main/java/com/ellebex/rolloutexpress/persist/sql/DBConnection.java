/*
 * Wraps one JDBC connection so that each call goes through a small runner that turns unexpected
 * checked exceptions into SQLException. The query and update methods prepare the SQL text of an
 * SQLStatement, register it with the transaction manager, bind its parameters and run it. On
 * success they store the prepared statement on the SQLStatement instead of closing it, and on
 * failure they close it themselves. The connection pool in this package calls testConnection and
 * clearWarnings to decide whether a connection stays in service, and it calls
 * closeThrowsNoExceptions to discard one.
 */
package com.ellebex.rolloutexpress.persist.sql;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.Uninterruptible;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class DBConnection {
    /**
     * The wrapped JDBC connection; every method below reaches the database only through it.
     */
    private Connection mConnection;
    /**
     * Set once, when this wrapper is built, which is not necessarily when the underlying
     * connection was opened.
     */
    private Date mCreationDate;

    /**
     * Logger category for the SQL text of each query and update, checked separately from this
     * object's own debug logging.
     */
    private static final String QUERY_LOGGER_CATEGORY = "pm.query";
    /**
     * Logger category for timing lines of the form TIME:<ms>:QUERY:<sql>.
     */
    private static final String METRICS_LOGGER_CATEGORY = "pm.metrics";


    /**
     * Stores the connection as given, with no check for null or a closed state, and records the
     * wrapping time.
     */
    public DBConnection(Connection inConnection) {
        mConnection = inConnection;
        mCreationDate = new Date();
    }


    /**
     * Runs the JDBC calls uninterruptibly, rethrowing unexpected checked
     * exceptions as SQLExceptions.
     */
    private static abstract class DBUnInterruptible extends Uninterruptible {
        /**
         *
         * @return the result of the executed call.
         * @throws java.sql.SQLException
         */
        public Object doExecute() throws SQLException {

            // Calls the inherited run() and sorts what it throws: SQLException and
            // RuntimeException pass through unchanged, so callers keep the driver's own error
            // details. Any other checked exception becomes a new SQLException that holds only its
            // toString() text, so its stack trace is lost.
            try {
                return run();
            } catch (SQLException sqle) {
                throw sqle;
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception unexpected) {
                throw new SQLException(unexpected.toString());
            }
        }
    }

    /**
     * A failure to close reaches the caller as SQLException; use closeThrowsNoExceptions where
     * that must not stop the caller.
     */
    public void close() throws SQLException {
        new DBUnInterruptible() {
            public Object execute() throws Exception {
                mConnection.close();
                return null;
            }
        }.doExecute();
    }

    /**
     * Used by the pool and by finalize; an error on close is logged when error logging is on and
     * is then dropped.
     */
    public void closeThrowsNoExceptions() {
        try {
            close();
        } catch (SQLException e) {
            if ( Logger.isErrorEnabled(this)) {
                Logger.error("Error on Close of DB Connection", e, this);
            }
        }
    }

    public boolean isClosed() throws SQLException {
        // The Boolean box is needed because the runner returns Object; it is unboxed before this
        // method returns.
        return ((Boolean) new DBUnInterruptible() {
            public Object execute() throws Exception {
                return new Boolean(mConnection.isClosed());
            }
        }.doExecute()).booleanValue();
    }

    public void commit() throws SQLException {
        new DBUnInterruptible() {
            public Object execute() throws Exception {
                mConnection.commit();
                return null;
            }
        }.doExecute();
    }

    public void rollback() throws SQLException {
        new DBUnInterruptible() {
            public Object execute() throws Exception {
                mConnection.rollback();
                return null;
            }
        }.doExecute();
    }

    /**
     * The pool calls this on each returned connection; an SQLException here makes the pool close
     * the connection instead of putting it back in the free pool.
     */
    public void clearWarnings() throws SQLException {
        new DBUnInterruptible() {
            public Object execute() throws Exception {
                mConnection.clearWarnings();
                return null;
            }
        }.doExecute();
    }

    public Date getCreationDate() {
        return mCreationDate;
    }

    /**
     * Closes the connection when the wrapper is collected; any close error is only logged.
     */
    public void finalize() {
        closeThrowsNoExceptions();
    }

    /**
     * Returns an open ResultSet whose prepared statement stays attached to inStatement.
     */
    public ResultSet processQuery(final SQLStatement inStatement) throws SQLException {
        return (ResultSet) new DBUnInterruptible() {
            public Object execute() throws Exception {
                ResultSet rs = null;
                // Prepared before the try, so if prepareStatement itself fails there is no
                // statement to close and the exception goes straight out.
                PreparedStatement pstmt =
                    mConnection.prepareStatement(inStatement.getSQLString());
                try {

                // With escape processing off, JDBC escape syntax in the SQL text goes to the
                // database as written, without translation by the driver.
                pstmt.setEscapeProcessing(false);
                // Registered before binding or running, so a statement that fails later is still
                // registered.
                PersistenceManager.getInstance().getTransactionManager().addSQLStatement(inStatement);

                if (Logger.isDebugEnabled(QUERY_LOGGER_CATEGORY)) {
                    Logger.debug("Running Query "
                        + inStatement.getSQLString(), QUERY_LOGGER_CATEGORY);
                }
                // Binds parameter i of the SQLStatement to JDBC index i + 1, because JDBC indexes
                // start at 1; with three parameters, entries 0, 1 and 2 go to indexes 1, 2 and 3.
                for (int i = 0; i < inStatement.getNumParameters(); i++) {
                    // Since SQL starts at 1 we need to be off by one when retrieving query parameters
                    final int SQLParamNum = i + 1;
                    final int pmParamNum = i;

                    if (Logger.isDebugEnabled(this)) {
                        Logger.debug(" Parameter Number "
                            + SQLParamNum
                            + " "
                            + inStatement.getParameter(i), this);
                    }

                    pstmt.setObject(SQLParamNum,inStatement.getParameter(pmParamNum));

                }
                // Holds the start time and becomes the elapsed time only inside the metrics check;
                // a start of 1000 and an end of 1012 log TIME:12.
                long time = System.currentTimeMillis();
                rs = pstmt.executeQuery();                
                if (Logger.isDebugEnabled(METRICS_LOGGER_CATEGORY)) {
                    time = System.currentTimeMillis() - time;
                    Logger.debug("TIME:"+time+":QUERY:"+inStatement.getSQLString(),METRICS_LOGGER_CATEGORY);
                }
                // dump parms for recycling
                pstmt.clearParameters();

                // The statement is kept open and attached to the SQLStatement rather than closed
                // here, because closing a JDBC statement also closes the ResultSet it produced.
                inStatement.setStatement(pstmt);
                return rs;
                } catch (Exception e) {
                    // Any failure after prepareStatement closes the statement, ignores an error
                    // from that close, and rethrows the original exception for the runner to sort.
                    try {
                        pstmt.close();
                    } catch (SQLException ignored) {
                    }
                    throw e;
                }

            }
        }.doExecute();
    }

    /**
     * Same steps as processQuery, but it runs executeUpdate and returns the affected row count,
     * boxed as Integer for the runner and unboxed here.
     */
    public int processUpdate(final SQLStatement inStatement) throws SQLException {
        return ((Integer) (new DBUnInterruptible() {
            public Object execute() throws Exception {
                PreparedStatement pstmt =
                    mConnection.prepareStatement(inStatement.getSQLString());
                try {

                pstmt.setEscapeProcessing(false);

                // Register the statement with the transaction manager
                PersistenceManager.getInstance().getTransactionManager().addSQLStatement(inStatement);

                if (Logger.isDebugEnabled(QUERY_LOGGER_CATEGORY)) {
                    Logger.debug("Running Update "
                        + inStatement.getSQLString(), QUERY_LOGGER_CATEGORY);
                }


                for (int i = 0; i < inStatement.getNumParameters(); i++) {

                    // Since SQL starts at 1 we need to be off by one when retrieving query parameters
                    final int SQLParamNum = i + 1;
                    final int pmParamNum = i;

                    if (Logger.isDebugEnabled(this)) {
                        Logger.debug(" Parameter Number "
                            + SQLParamNum
                            + " "
                            + inStatement.getParameter(i), this);
                    }

                    pstmt.setObject(SQLParamNum,inStatement.getParameter(pmParamNum));


                }

                long time = System.currentTimeMillis();
                int results = pstmt.executeUpdate();
                if (Logger.isDebugEnabled(METRICS_LOGGER_CATEGORY)) {
                    time = System.currentTimeMillis() - time;
                    Logger.debug("TIME:"+time+":QUERY:"+inStatement.getSQLString(),METRICS_LOGGER_CATEGORY);

                }
                // dump parms for recycling
                pstmt.clearParameters();
                // Attached to the SQLStatement just as on the query path, although no ResultSet
                // depends on it.
                inStatement.setStatement(pstmt);
                return new Integer(results);
                } catch (Exception e) {
                    try {
                        pstmt.close();
                    } catch (SQLException ignored) {
                    }
                    throw e;
                }
            }
        }.doExecute())).intValue();
    }

    /**
     * The pool calls this on each free connection before handing it out; any SQLException makes
     * the pool close the connection and try the next one.
     */
    public void testConnection() throws SQLException {

        // A closed connection fails at once with a message built from the ROXMessage key, before
        // the driver is asked anything more.
        if (this.isClosed()) {
            ROXMessage theMessage = new ROXMessage("pm.CONNECTION_IS_CLOSED");
            throw new SQLException(theMessage.getMessageString());
        }

        new DBUnInterruptible() {
            public Object execute() throws Exception {
                // Only the outcome matters: an SQLException from the driver here marks the
                // connection as unusable to the caller.
                mConnection.getMetaData();
                return null;
            }
        }.doExecute();
    }

    /**
     * The parameter is final so the anonymous runner can read it.
     */
    public void setAutoCommit(final boolean inAutoCommit) throws SQLException {
        new DBUnInterruptible() {
            public Object execute() throws Exception {
                mConnection.setAutoCommit(inAutoCommit);
                return null;
            }
        }.doExecute();
    }

}
