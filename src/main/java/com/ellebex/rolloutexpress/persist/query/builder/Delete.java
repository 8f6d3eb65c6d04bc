package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

/**
 * <p>This will delete all rows based on the criteria.</p>
 *
 */

public class Delete implements SqlModQuery {
    
    /** the WhereClause. */
    private WhereClause mWhereClause;
    
    /** the Table from which is to be deleted. */
    private Table mTable;
    
    /**
     * Creates a Delete query to delete rows from a table.
     * @param inTable the Table to delete from
     * @param inWhereClause the WhereClause for the delete
     */
    public Delete( Table inTable, WhereClause inWhereClause ) {
        mTable = inTable;
        mWhereClause = inWhereClause;
    }

    /**
     * Creates a Delete query to delete all rows from a table.
     * @param inTable the Table to delete from
     */
    public Delete( Table inTable ) {
        // With no where clause the statement deletes every row in the table.
        this ( inTable, null );
    }    

    /**
     * <p>Writes out the SQL string for the delete statement.</p>
     * @param stmt the writer to write the string to.
     */
    public void writeSQL(SQLStatement stmt)
    {
        // Check if the current role has deletion access to this table.
        mTable.checkDeletePermission();
        
        // The delete permission check runs before any SQL is written to stmt.
        Database db = PersistenceManager.getInstance().getDefaultDatabase();
        
        // Skeleton ESQL for Delete is:
        // DELETE FROM Table [where]
        stmt.addSQLClause(db.getClauseStringDelete())
            .addSQLClause(" ");

        stmt.addSQLClause(db.getClauseStringFrom())
            .addSQLClause(" ");

        // Produces "DELETE FROM table" followed by the where clause, if one is present.
        mTable.writeSQL(stmt);

        if ( mWhereClause != null ) {
            mWhereClause.writeSQL(stmt);
        }
    }


    /**
     * Retrieves the table object for this modification query.
     *
     * @return the modification table object.
     */
    public Table getModTable() {
        return mTable;
    }
    
    
    // prevent blank construction
    private Delete() {}
    
}
