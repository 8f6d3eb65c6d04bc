/*
 * Rewrites the component variable references in one array-valued string column of a caller-chosen
 * table. The query selects each row's ID and that column, ordered by ID. processRow decodes the
 * stored array when the row is read, then returns a Migratable. Only when that Migratable's
 * migrate() runs are the values converted with MigrateUtil.migrateConfigValue, re-encoded, and
 * written back with an UPDATE keyed on the row's ID.
 */
package com.ellebex.rolloutexpress.migrate.m20to30;

import com.ellebex.rolloutexpress.migrate.Migratable;
import com.ellebex.rolloutexpress.migrate.TableMigrator;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.attribute.StringAttributeMap;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.sql.Database;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CompVarValueMigrator extends TableMigrator {
    /** the database that the query is executed against */
    private Database mDB;
    
    /** the table to migrate */
    private Table mTable;

    /** the column from the table to migrate */
    private StringColumn mArrayStringColumn;
    
    // ================  constructors  ================
    
    public CompVarValueMigrator(Database db, Table inTable, StringColumn inArrayStringColumn) {
        mDB = db;
        mTable = inTable;
        // The column must belong to inTable, because it is selected and updated together with
        // mTable.ID.
        mArrayStringColumn = inArrayStringColumn;
    }

    
    // ================  query definition  ================
    
    /**
     * @return the table to operate on.
     */
    protected Table getTable() {
        return mTable;
    }
    
    /**
     * @return a list of columns to select.
     */
    protected SelectList getSelectList() {
        return sList(mTable.ID, mArrayStringColumn);
    }
    
    /**
     * @return the column to order by.
     */
    protected ColumnNode getOrderColumn() {
        return mTable.ID;
    }
    
    
    // ================  operation definition  ================
    
    /**
     * Processes a row of input.  Should return the Migratable to process.
     */
    protected Migratable processRow(ResultSet rs) 
                    throws PersistenceManagerException, SQLException {
            
        // ID and vals are final so the anonymous Migratable can capture them and pass them to the
        // private migrate.
        final ObjectID ID = mTable.ID.retrieveValue(rs);

        final String sqlArrayStr = mArrayStringColumn.retrieveValue(rs);
        final String[] vals = StringAttributeMap.arrayFromSQLString(mDB, sqlArrayStr);

        return new Migratable() {
            public void migrate() throws PersistenceManagerException {
                // The outer-class qualifier selects the private two-argument migrate, not the
                // Migratable's own no-argument migrate.
                CompVarValueMigrator.this.migrate(ID, vals);
            }

            public String toString() { return "ID:" + ID; }
        };
    }
    
    private void migrate(ObjectID id, String[] vals) 
                throws PersistenceManagerException {
        for (int i=0; i < vals.length; i++) {
            // Each element is converted in place, and a null element stays null because
            // migrateConfigValue returns null for null.
            vals[i] = MigrateUtil.migrateConfigValue(vals[i]);
        }

        String arrayStr = StringAttributeMap.arrayToSQLString(vals);

        // The WHERE clause limits the update to the single row whose ID was read in processRow.
        execute(update(mTable, uList(set(mArrayStringColumn, arrayStr)),
                       where(equals(mTable.ID, id))));
    }
}
