package com.ellebex.rolloutexpress.persist.sql;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.persist.ConstraintViolationException;
import com.ellebex.rolloutexpress.persist.Messages;
import com.ellebex.rolloutexpress.persist.PMSQLException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.SQLDeadlockException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.PGVersionQuery;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.regex.REUtil;
import com.ellebex.util.regex.RegEx;
import com.ellebex.util.regex.RegExSyntaxException;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * SQL Adapter for Postgres 7.x
 */
public class PostgresSQLDatabase extends com.ellebex.rolloutexpress.persist.sql.Database implements Messages { 

    ////////////////////////////////////////////////////////////
    // Class Constants 
    ////////////////////////////////////////////////////////////

    /**
     * Message mappers for mapping from the textual errors returned by
     * SQL to ROX exceptions.
     */
    private RegEx[] msgMatchers;

    /**
     * The string to use in our error message if a message cannot be 
     * found.
     */
    private String messageNotFoundMessage;

    /**
     * The substring that is returned for a deadlock in PG 7.1.
     */
    private static final String DEADLOCK_MSG_SUBSTRING_71 =
        "Deadlock detected";

    /**
     * The substring that is returned for a deadlock in PG 7.2.
     */
    private static final String DEADLOCK_MSG_SUBSTRING_72 =
        "deadlock detected";

    ////////////////////////////////////////////////////////////
    // Instance Variables 
    ////////////////////////////////////////////////////////////

    private int mPGMajorVersion;
    /**
     * Stays 0 until setPGVersion runs; once the constructor returns it is 1 or 2. The minor
     * version picks the timestamp expression and the deadlock text.
     */
    private int mPGMinorVersion;

    ////////////////////////////////////////////////////////////
    // Constructors 
    ////////////////////////////////////////////////////////////

    /**
     * Constructs a PostgresSQLDatabase object.
     *
     * @param inDBInfo the object containing information about the
     * database on which this object will work.
     *  
     * @param inMaxConnections the number of connections to maintain
     * to the database.
     *
     * @param inConnectionCheckoutLimit the maximum length of time,
     * in seconds, that any consumer is allowed to have checked out a
     * single database connection.
     *
     * @throws ConfigurationException if the driver cannot be loaded,
     * the database cannot be reached or its version is not supported.
     */
    public PostgresSQLDatabase(DBConnectionInfo inDBInfo, 
                               int inMaxConnections, 
                               int inConnectionCheckoutLimit) 
        throws ConfigurationException {
        
        //
        // Call the parent class constructor
        //
        super("Postgres", inDBInfo,
              inMaxConnections, inConnectionCheckoutLimit);

        //
        // Now do driver-specific initialization
        //
        try {
            //
            // Load the database driver
            //
            Class.forName("org.postgresql.Driver");

            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Creating New Postgres Database with URL: " +
                             getURL() +
                             " and connectionInfo: " +
                             mConnectionInfo,
                             this);
            }

            // Group 1 of each pattern captures the index or constraint name that wrapSQLException
            // turns into a message key, so every pattern must keep the name as its first group.
            // The text is the server's wording (unique, check, foreign key); the detail lines that
            // may follow are ignored. The name class admits angle brackets besides word characters.
            msgMatchers = new RegEx[] {
                new RegEx("ERROR: +duplicate key value violates unique constraint \"([<>\\w]+)\""),
                new RegEx("ERROR: +new row for relation \"\\w+\" violates check constraint \"([<>\\w]+)\""),
                new RegEx("ERROR: +(?:insert or update|update or delete) on table \"\\w+\" violates foreign key constraint \"([<>\\w]+)\""),
            };      
        }
        catch (RegExSyntaxException rese) {
            throw new ConfigurationException(
                new ROXMessage("pm.ERROR_INIT_SQLMESSAGE_MAPPERS"),
                rese, 1);
        }
        catch (ClassNotFoundException cnfe) {
            throw new ConfigurationException(
                new ROXMessage("pm.COULD_NOT_LOAD_DB_DRIVER_CLASS"),
                cnfe, 1);
        }            
        // Must stay ahead of the version query below. The minor version is still unset while that
        // query runs, and any wrapSQLException call made then already needs this string and
        // msgMatchers.
        messageNotFoundMessage= ROXMessageManager.messageAsString("messageNotFound");
        //
        // Get the version of Postgres
        //
        String versionString = null;

        // A negative count is clamped to 0, so there is always at least one attempt. The interval
        // is configured in seconds; for example, 5 becomes 5000 ms.
        int nRetry = PersistenceManager.getInstance().getConfigDBConnRetryCount();
        nRetry = Math.max(nRetry, 0);
        int sleepTime = PersistenceManager.getInstance().getConfigDBConnRetryInterval() * 1000; // In millis.
        PersistenceManagerException failure = null;
        // Please note sleep will be executed after every failed try,
        // including the last one. After nRetry + 1 unsuccessful
        // tries we will fail.
        for (int i = 0; i <= nRetry; i++) {
            // Each attempt builds a fresh query. With nRetry 2 and an interval of 5, there are up
            // to three attempts and 15 s of sleeping before giving up.
            try {
                //
                // Get the Postgres version and store it in the object.
                //
                PGVersionQuery theVersionQuery = new PGVersionQuery(this);
                versionString = theVersionQuery.getPGVersionString();
                // A success leaves the loop before the sleep.
                break;
            } catch (PersistenceManagerException e){
                if ( Logger.isWarnEnabled(this)) {
                    Logger.warn("Error connecting to the database, attemptCount:"+i, e, this);
                }
                // Only the last failure is kept as the cause reported below.
                failure = e;
            }
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException ie) {
                // An interrupt ends the retries. Sleeps only follow failed attempts, so the
                // constructor then throws below.
                break;
            }
        }
        // Null means no attempt returned a version string, whether the retries ran out or were
        // interrupted.
        if (versionString == null){
            throw new ConfigurationException(
                "pm.CANNOT_CONNECT_TO_DB",
                 failure,
                new String[] { 
                    inDBInfo.getHostName(),
                    Integer.toString(inDBInfo.getPort()), 
                    inDBInfo.getInstanceName(),
                    inDBInfo.getUsername(),
                    String.valueOf(nRetry),
                    Application.getApp().getDefaultConfigurationFileName()
                });
        }
        // An unsupported server version makes the constructor throw from here.
        this.setPGVersion(versionString);
    }

    ////////////////////////////////////////////////////////////
    // Protected and public methods 
    ////////////////////////////////////////////////////////////

    /**
     * Parse the version string return versionQuery, & set the appropriate
     * flags based upon the version of the database.
     *
     * @param inVersionString of the version query select version ()
     * @throws ConfigurationException if the database is not
     * PostgreSQL 7.1, 7.2 or 15
     */
    public void setPGVersion(String inVersionString) 
        throws ConfigurationException {

        // Right now, naivete wins out - all that matters is
        // that we're on PG 7.x Note that we are using an
        // anti-pattern - we are branching on specific features
        // based on types of the given database.  Do
        // this more fluidly, when you get a chance.

        setPGMajorVersion(7);

        // 7.2, 7.1 and 15 servers are accepted; 15 gets the 7.2 behaviour. The trailing wildcard
        // lets build details follow the number, so a string starting "PostgreSQL 7.2.1 " selects
        // minor version 2. The major version is set to 7 even when the string is then rejected.
        if (REUtil.compileWildcard("PostgreSQL 7.2.*").match(inVersionString)
            || REUtil.compileWildcard("PostgreSQL 15.*").match(inVersionString)) {
            setPGMinorVersion(2);
        } 
        else if (REUtil.compileWildcard("PostgreSQL 7.1.*").
            match(inVersionString)) {
            setPGMinorVersion(1);
        }
        else {
            throw new ConfigurationException(
                "pm.INCOMPATIBLE_DB_VERSION",
                new String[] {
                    inVersionString,
                });
        }
    }
    
    ////////////////////////////////////////////////////////////    
    // Abstract Method Implementations
    ////////////////////////////////////////////////////////////    

    /**
     * @return the Java driver name
     */
    public String getDriverName() {
        return "postgresql";
    }
    
    /**
     * @return the DateFormat to use when working with dates
     *            from this database
     */
    public DateFormat getDateFormat() {
        // A new formatter per call means callers never share one. The pattern matches the text
        // produced by getTimeStampRetrievalString, with three millisecond digits.
        DateFormat theDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        //
        // DB is assumed to be storing UTC Date time. So, when
        // convering from Strings, always use UTC.
        //
        theDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));     
        return (theDateFormat);
    }
            
    /**
     * Creates a database connection using the parameters used in the
     * constructor.
     *
     * @return a newly opened connection.
     * @throws SQLException if an error occurs connecting to the
     *         database.
     */    
    protected DBConnection getNewConnection() throws SQLException {


        // The quoting (StringAttributeMap and the query builder) doubles backslashes inside
        // string literals, as PostgreSQL 7 read them, so the session reads them that way too.
        return new DBConnection(DriverManager.getConnection(
                                    getURL() + "?options=-c%20standard_conforming_strings=off",
                                    mConnectionInfo.getUsername(),
                                    mConnectionInfo.getPassword()));      
    }

    public String getIntColumnType() {
        return "INT";
    }
    
    public String getLongColumnType() {
        return "BIGINT";
    }
    
    public String getFloatColumnType() {
        return "REAL";
    }
    
    /**
     * REAL is single precision and FLOAT8 is double precision, matching Java float and double.
     */
    public String getDoubleColumnType() {
        return "FLOAT8";
    }
    
    public String getStringColumnType() {
        return "VARCHAR";
    }
    
    public String getBooleanColumnType() {
        return "BOOLEAN";   
    }
                                
    public String getDateColumnType() {
        return "TIMESTAMP";
    }   
                                
    public String getColumnNameTableInformationColumnName() {
        return "attname";
    }
                        
    /**
     * The name is lowercased because Postgres stores unquoted table names folded to lower case in
     * pg_class.relname. For example, Foo's becomes 'foo''s'.
     */
    public String getClauseTableInformation(String inTableName) {
        // Escape the table name so it stays inside the string literal.
        return "select attname from pg_attribute a, pg_class c where " +
            "c.relname='" +
            inTableName.toLowerCase().replace("\\", "\\\\").replace("'", "''") + "' " +
            "and c.oid = a.attrelid";
    }

    public String getAnonymousSelectClause() {
        return "";
    }

    public String getTimeStampRetrievalString(String columnSpec) {
        StringBuffer sb = new StringBuffer();

        //
        // For 7.2, to_char supports millisecond formatting
        //
        if (getPGMinorVersion() == 2)
        {
            // The output has the form parsed by getDateFormat: YYYY-MM-DD HH24:MI:SS.MS.
            sb.append("to_char(").append(columnSpec);
            sb.append(",'YYYY-MM-DD HH24:MI:SS.MS')");
        } 
        else {
            // Used for every minor version other than 2. The seconds and the millisecond part are
            // formatted separately and joined with a dot. The trailing space keeps the expression
            // apart from whatever SQL follows.
            sb.append("to_char(").append(columnSpec);
            sb.append(",'YYYY-MM-DD HH24:MI:SS')||'.'||");
            sb.append("to_char(round(date_part('millisecond',");
            sb.append(columnSpec).append(")) - floor(date_part('second',");
            sb.append(columnSpec).append(")) * 1000,'FM000') ");
        }

        return sb.toString();
    }

    /**
     * Return a SQL expression that increments column
     * <code>columnSpec</code> by 1, wrapping back to 1 at
     * Integer.MAX_VALUE.
     *
     * @param columnSpec a column spec that can be used in an UPDATE
     *                      statement's SET clause, for example
     *                      'update_count'.
     * @return an SQL expression that can be used in the SET clause
     *     of an UPDATE statement.
     */
    public String getUpdateCountSetString(String columnSpec) {
        // Wrapping to 1 keeps an INT column from overflowing at its maximum. For update_count this
        // yields (case when update_count < 2147483647 then update_count + 1 else 1 end).
        StringBuffer sb = new StringBuffer();
        sb.append("(case when ").append(columnSpec);
        sb.append(" < ").append(Integer.MAX_VALUE);
        sb.append(" then ").append(columnSpec);
        sb.append(" + 1 else ").append(1);
        sb.append(" end)");
        return sb.toString();
    }

    /**
     * Add an appropriate limit and offset clause to the given
     * SQLStatement.
     *
     * Negative limits are assumed to mean that the query is not
     * wanting to be limited.
     */
    public void addLimitOffsetClause(SQLStatement stmt,
                                     int inLimit, int inOffset) {
        // Nothing is inserted before LIMIT, so the statement must already end in whitespace. A
        // limit of 10 with offset 20 gives "LIMIT 10 OFFSET 20", and limit -1 with offset 5 gives
        // "LIMIT ALL OFFSET 5". An offset of 0 or less adds no OFFSET.
        stmt.addSQLClause("LIMIT ");

        if (inLimit < 0) {
            stmt.addSQLClause("ALL ");
        } else {
            stmt.addSQLClause(String.valueOf(inLimit)).addSQLClause(" ");
        }

        if (inOffset > 0) {
            stmt.addSQLClause("OFFSET ").addSQLClause(String.valueOf(inOffset));
        }
    }

    /**
     * Wrap the given SQLException as a PersistenceManagerException,
     */
    public PersistenceManagerException wrapSQLException(SQLException sqle) {
        // Try to parse the error message and attempt to map to a ROX
        // error.
        String msg = sqle.getMessage();
        // A null message cannot be mapped and falls through to PMSQLException.
        if (msg != null) {
            // Need to check for deadlock first, because deadlock
            // exceptions often come with the very msg errors that we
            // are also trying to map.

            // <p> We are checking for deadlock separetly from the other
            // messages because we will be printing off details of the
            // transactions if deadlock occurs.  The deadlock message
            // differs between the minor versions of postgres.
            if (msg.indexOf(getDeadlockSubstring()) >= 0) {
                // Deadlock is found by a case-sensitive substring search, hence the per-version
                // text. All transactions are dumped before the exception is returned.
                if (Logger.isErrorEnabled(this)) {
                    Logger.error("DEADLOCK DETECTED", this);
                }
                
                
                // Get and log details on the transactions that are
                // going on.
                PersistenceManager.getInstance().getTransactionManager().
                    dumpAllTransactions();
                
                return new SQLDeadlockException(sqle);
            }
            else {

                String[] matches = null;
                // Patterns are tried in array order, and the first one yielding a captured name
                // wins. A message matching none of them becomes a PMSQLException.
                for (int i = 0; i < msgMatchers.length; ++i) {
                    matches = msgMatchers[i].doMatch(msg);
                    if (matches != null && matches.length > 1)  {
                        //
                        // We have a match for a column constraint.
                        //
                        String constraint = matches[1];
                        // The message key is "pm.constraint." plus the captured name, for example
                        // pm.constraint.foo_pkey. When the lookup returns the generic not-found
                        // text, no message is attached, but the constraint name is still passed
                        // on.
                        if(!messageNotFoundMessage.
                            equals(ROXMessageManager.
                                messageAsString("pm.constraint."+constraint)))
                        {
                            return new ConstraintViolationException(
                                constraint, sqle, new ROXMessage(
                                    "pm.constraint."+constraint));
                        }
                        else {
                            return new ConstraintViolationException(
                                constraint, sqle, null);
                        }
                    }
                }
            }
        }

        // We can't map to something nicer.  Just return the
        // exception in a typical wrapper form.
        return new PMSQLException(sqle);
    }

    public String getIfNullFunctionName() {
        return "coalesce";
    }

    public int getPGMinorVersion() {
        return mPGMinorVersion;
    }

    private void setPGMinorVersion(int inPGMinorVersion) {
        mPGMinorVersion = inPGMinorVersion;
    }

    public int getPGMajorVersion() {
        return mPGMajorVersion;
    }

    private void setPGMajorVersion(int inPGMajorVersion) {
        mPGMajorVersion = inPGMajorVersion;
    }

    ////////////////////////////////////////////////////////////
    // Private Members
    ////////////////////////////////////////////////////////////

    /**
     * Returns the string that will be used to deteremine whether in a
     * SQLException, we have a deadlocked transaction.  For example,
     * Postgres 7.1 returns a message ".. Deadlock detected ...",
     * whereas Postgres 7.2 return .. deadlock detected ...
     *
     * @return the deadlocked substring that we use to determine
     * whether we have a deadlocked thread.
     */
    private String getDeadlockSubstring() {
        // Only minor version 1 gets the capitalized text. Version 2, and 0 while the constructor
        // is still querying the version, get the lowercase one.
        if (getPGMinorVersion() == 1) {
            return DEADLOCK_MSG_SUBSTRING_71;
        }
        return DEADLOCK_MSG_SUBSTRING_72;
    }

}
