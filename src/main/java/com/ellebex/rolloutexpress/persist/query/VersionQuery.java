/*
 * Reads one integer version for a key from the ROX_VERSION table. getVersion resets the stored
 * value to -1 and runs the query, and processResultSet copies C_VERSION from the first row, so -1
 * comes back when no row has that key.
 */
package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class is used for retrieving the version value of a slot
 * from the ROX_VERSION table.
 */
public class VersionQuery extends Query
{
    /**
     * Key for the mapping-schema row, matched as C_TYPE = 'mapping_schema'.
     */
    public static String MAPPING_SCHEMA_VERSION = "mapping_schema";

    /**
     * -1 is the no-row result returned by getVersion.
     */
    private int mVersion = -1;
    private String mVersionKey;

    public VersionQuery(Database db, String versionKey)
    {
        super(db, false);
        mVersionKey = versionKey;
    }

    protected void prepareToRunQuery()
    {
    }

    protected SQLStatement generateSQLStatement()
    {
        SQLStatement result = new SQLStatement();
        result.addSQLClause(getDatabase().getClauseStringSelect());
        result.addSQLClause(" C_VERSION ");
        result.addSQLClause(getDatabase().getClauseStringFrom());
        result.addSQLClause(" ROX_VERSION ");
        // With key "mapping_schema" the statement becomes SELECT C_VERSION FROM ROX_VERSION WHERE
        // C_TYPE = 'mapping_schema', with the keywords taken from the Database.
        result.addSQLClause(this.getDatabase().getClauseStringWhere());
        result.addSQLClause(" C_TYPE = '");
        // quotes in the key are doubled so it stays inside the SQL string literal
        result.addSQLClause(mVersionKey == null ? null : mVersionKey.replace("'", "''"));
        result.addSQLClause("'");
        return result;
    }
	
    protected void processResultSet(ResultSet rs)
        throws SQLException
    {
        // Only the first row is read; later rows with the same key are ignored.
        if (rs.next()) {
	    mVersion = rs.getInt(1);
        }
    }

    protected void numRowsUpdated(int numRows) {}
    protected void finalizeQuery() {}

    public int getVersion()
        throws PersistenceManagerException
    {
        // Reset so a value from an earlier call is not returned when no row matches.
        mVersion = -1;
        runQuery();
        return mVersion;
    }
}
