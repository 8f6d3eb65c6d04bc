/*
 * Base class for each supported database. It builds a JDBC URL of the form
 * jdbc:<driver>://<host>:<port>/<instance> and owns one ConnectionPool that it created with itself
 * as the source of new connections. Checkout, return, counting and shutdown are forwarded to that
 * pool. Subclasses supply the driver name, raw connections, column type names, the date format and
 * dialect-specific SQL fragments, while shared SQL keywords come from fixed methods here that
 * subclasses may override.
 */
package com.ellebex.rolloutexpress.persist.sql;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.util.logger.Logger;

import java.sql.SQLException;
import java.text.DateFormat;

/**
 * Holds data about a database.
 *
 */
public abstract class Database {

    private String mName;
    private String mURL;
    protected DBConnectionInfo mConnectionInfo;
    protected ConnectionPool mConnectionPool;
    private boolean mIsShuttingDown;


    public Database(String inName, DBConnectionInfo inConnectionInfo, int inMaxConnections, int inConnectionCheckoutLimit) {
        mName = inName;
        mConnectionInfo = inConnectionInfo;
        mURL = "jdbc:"
             + getDriverName()
             + "://"
             + mConnectionInfo.getHostName()
             + ":"
             + mConnectionInfo.getPort()
             + "/"
             + mConnectionInfo.getInstanceName();
        // The pool keeps a reference back to this Database and calls getNewConnection whenever it
        // has no working free connection.
        mConnectionPool =
            new ConnectionPool(this, inMaxConnections,inConnectionCheckoutLimit);
        mIsShuttingDown = false;
    }

    public String getURL() {
        return mURL;
    }

    public String getName() {
        return mName;
    }

    /**
     * The pool calls this while holding its own lock; an SQLException here reaches the caller of
     * getConnection as ConnectionNotAvailable.
     */
    protected abstract DBConnection getNewConnection() throws SQLException;
    protected abstract String getDriverName();

    /**
     * Waits in the pool's queue when all slots are taken; every successful call must be matched by
     * returnConnection, or its slot in the queue is never released.
     */
    public DBConnection getConnection() throws ConnectionNotAvailable, SQLException {
        return mConnectionPool.getConnection();
    }

    /**
     * Releases the pool slot even when the connection turns out bad and is closed instead of being
     * reused.
     */
    public void returnConnection(DBConnection inConnection) {
        mConnectionPool.returnConnection(inConnection);
    }

    /**
     * Counts free plus checked-out connections; connections closed as bad no longer count.
     */
    public int getNumAllocatedConnections() {
        return mConnectionPool.getNumAllocatedConnections();
    }

    public abstract String getColumnNameTableInformationColumnName();

    public abstract String getClauseTableInformation(String tableName);

    /**
     * shuts down and closes off all connections.
     */
    public synchronized void shutdown() {
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Database " + this + " is shutting down ", this);
        }
        // Closes both free and checked-out connections, so connections that callers still hold are
        // closed as well.
        mConnectionPool.shutdown();
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Database " + this + " shutdown complete", this);
        }
    }

    protected synchronized void finalize() throws Throwable {
        shutdown();
    }

    public abstract DateFormat getDateFormat();
    public abstract String getDateColumnType();
    public abstract String getIntColumnType();
    public abstract String getLongColumnType();
    public abstract String getFloatColumnType();
    public abstract String getDoubleColumnType();
    public abstract String getStringColumnType();
    public abstract String getBooleanColumnType();

    /**
     * Returns a string of delimiter characters: both braces, the double quote and the comma.
     */
    public String getArraySeparatorTokenizer() {
        return "{}\",";
    }


    // SQL Token Manipulation methods
    public abstract String getIfNullFunctionName();
    public abstract String getTimeStampRetrievalString(String inColumnSpec);
    public abstract String getAnonymousSelectClause();
    public abstract String getUpdateCountSetString(String inFieldName);


    /**
     * Returns nothing, so implementations act on the given statement itself.
     */
    public abstract void addLimitOffsetClause(SQLStatement inStatement, int inLimit, int inOffset);

    /**
     * Takes a SQLException thrown by this Database and returns an appropriate
     * PersistenceManagerException.
     */
    abstract public PersistenceManagerException wrapSQLException(SQLException sqe);



    // Constants
    public String getClauseStringSet() {return "SET";}
    public String getClauseStringAnd() {return "AND";}
    public String getClauseStringOr() {return "OR";}
    public String getClauseStringOrderBy() { return "ORDER BY";}
    public String getClauseStringGroupBy() { return "GROUP BY";}
    public String getClauseStringDelete() {return "DELETE";}
    public String getClauseStringEqualTo() {return "=";}
    public String getClauseStringForUpdate() { return "FOR UPDATE";}
    public String getClauseStringUpdate() { return "UPDATE";}
    public String getClauseStringFrom() { return "FROM";}
    /**
     * Returns the same text as getClauseStringGroupBy.
     */
    public String getCluaseStringGroupBy() { return "GROUP BY";}
    public String getClauseStringInsert() { return "INSERT INTO";}
    public String getClauseStringSelect() { return "SELECT";}
    public String getClauseStringDistinct() { return "DISTINCT";}
    public String getClauseStringWhere() { return "WHERE";}
    public String getClauseStringIn() { return "IN";}
    public String getClauseStringUnion() { return "UNION";}
    public String getClauseStringValues() { return "VALUES";}
    public String getClauseStringLike() { return "LIKE";}
    public String getClauseStringAS() { return "AS";}
    public String getClauseStringBetween() { return "BETWEEN";}
    public String getClauseStringIsNull() { return "IS NULL";}
    public String getClauseStringEscape() { return "ESCAPE";}
    public String getClauseStringNot() { return "NOT";}
    public String getClauseStringExists() {return "EXISTS";}

    /**
     * This String is defined such that the next word in the sequence can be
     * the table that is to be dropped.  For example "DROP TABLE" and "DROP TABLE task_obj"
     */
    public String getDropTableClause() { return "DROP TABLE" ;}
    public String getCreateTableClause() { return "CREATE TABLE" ;}

    public String getLeftOuterJoinClause() { return "LEFT OUTER JOIN";}
    public String getRightOuterJoinClause() { return "RIGHT OUTER JOIN";}
    public String getFullOuterJoinClause() { return "FULL OUTER JOIN";}
    public String getJoinOnClause() { return "ON";}

}
