package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This query is used to retrieve the column names of a table.<BR>
 */
public class RetriveTableInformationQuery extends Query {
    /** The table name. */
    String mTableName;

    /** The column names of the table, in uppercase. */
    Vector mTableColumnNames;
    
    public RetriveTableInformationQuery(Database inDatabase, String inTableName) {
        super(inDatabase, false);

        mTableName = inTableName;
        // The list is created once per instance, so running the query again appends the names a
        // second time.
        mTableColumnNames = new Vector();
    }

    /**
     * Determine if a table exists, based on the results of the query.
     *
     * @return true if the table exists, false otherwise.
     */
    public boolean doesTableExist() {
        // Existence is inferred from the columns: a table that yields no column rows counts as
        // missing.
        return (mTableColumnNames.size() > 0);
    }

    /**
     * Determine if a column exists in a table, based on the results of the
     * query.
     *
     * @param inColumnName the column name to check for.
     *
     * @return true if the column exists in the table; false otherwise.
     */
    public boolean doesColumnExist(String inColumnName) {
        // The argument is uppercased to match the stored names, so "name" and "NAME" both match. A
        // null argument throws NullPointerException.
        return mTableColumnNames.contains(inColumnName.toUpperCase());
    }

    /**
     * Do any work prior to running the query.
     *
     * @throws PersistenceManagerException a general PersistenceManager failure.
     * @throws QueryException a general query failure.
     * @throws SQLException a general SQL failure.
     * @throws ClassMapException a general ClassMap failure.
     */
    protected void prepareToRunQuery()
        throws ClassMapException, SQLException, QueryException,
               PersistenceManagerException {
    }

    /**
     * Generate the SQL statement for this query.
     *
     * @throws PersistenceManagerException a general PersistenceManager failure.
     * @throws ClassMapException a general ClassMap failure.
     */
    protected SQLStatement generateSQLStatement()
        throws ClassMapException, PersistenceManagerException {
        SQLStatement stmt = new SQLStatement();

        // The whole statement text comes from the database, so the form of the lookup depends on
        // the database in use.
        stmt.addSQLClause(getDatabase().getClauseTableInformation(mTableName));
        
        return stmt;
    }

    /**
     * Process the result set that results from running the query.
     *
     * @param inResultSet the result set.
     *
     * @throws PersistenceManagerException a general PersistenceManager failure.
     * @throws QueryException a general query failure.
     * @throws SQLException a general SQL failure.
     * @throws ClassMapException a general ClassMap failure.
     */
    protected void processResultSet(ResultSet inResultSet)
        throws ClassMapException, SQLException, QueryException,
               PersistenceManagerException {
        // Each row holds one column name, read from the column the database names. A SQL NULL name
        // makes getString return null, and the uppercasing then throws.
        while (inResultSet.next()) {
            String columnName =
                inResultSet.getString(getDatabase().getColumnNameTableInformationColumnName());

            // The column names are stored in uppercase so that
            // doesColumnExist can compare them case-insensitively.
            
            mTableColumnNames.add(columnName.toUpperCase());
        }
    }

    /**
     * Sets the number of added/deleted rows during a <code>DML</code>
     * update statement.
     *
     * @param inNumRowsAffected the number of rows affected.
     *
     * @throws QueryException if there is an error updating the number of
     * affected rows.
     */
    protected void numRowsUpdated(int inNumRowsAffected)
        throws QueryException {
    }

    /**
     * Finalize this query. Nothing is done here.
     *
     * @throws PersistenceManagerException a general PersistenceManager failure.
     * @throws QueryException a general query failure.
     * @throws SQLException a general SQL failure.
     * @throws ClassMapException a general ClassMap failure.
     */
    protected void finalizeQuery()
        throws ClassMapException, SQLException, QueryException,
               PersistenceManagerException {
    }
}
