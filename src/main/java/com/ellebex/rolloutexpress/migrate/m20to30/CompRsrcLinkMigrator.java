/*
 * Defines a migration pass over the RT_COMPONENT_TO_RSRC_LINK table for the TableMigrator base
 * class. A private Table subclass maps two string columns, and the migrator supplies that table, a
 * select list of both columns and ComponentID as the order column. For each result row, processRow
 * builds a ComponentID, decodes the stored resource ID list into ResourceID objects, and returns a
 * Migratable that reports itself by component ID. The Database handle given to the constructor is
 * used only to decode that stored list.
 */
package com.ellebex.rolloutexpress.migrate.m20to30;

import com.ellebex.rolloutexpress.migrate.Migratable;
import com.ellebex.rolloutexpress.migrate.TableMigrator;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.attribute.StringAttributeMap;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CompRsrcLinkMigrator extends TableMigrator {

    /** the database that the query is executed against */
    private Database mDB;
    
    // ================  constructors  ================
    
    public CompRsrcLinkMigrator(Database db) {
        mDB = db;
    }

    
    // ================  Table definition  ================
    
    private static class CompRsrcLinkTempTable extends Table {

        public Class getJavaClass() {
            return null;
        }

        /**
         * The column's logical name is "ComponentID", but getColumnName is overridden to return
         * the physical SQL name C_COMPONENT_ID.
         */
        public final transient StringColumn ComponentID =
            new StringColumn(this, "ComponentID") {
                public String getColumnName() { return "C_COMPONENT_ID"; } };
                
        /**
         * The logical name "ResourceIDs" maps to the SQL column C_RESOURCE_IDS, which holds an
         * encoded array of resource IDs as one string.
         */
        public final transient StringColumn ResourceIDs =
            new StringColumn(this, "ResourceIDs") {
                public String getColumnName() { return "C_RESOURCE_IDS"; } };
        
        public CompRsrcLinkTempTable(String alias) {
            super(alias);
            
            // Columns are registered in the constructor, so every instance has both columns,
            // including aliased copies made by instance(alias).
            addColumn(ComponentID);
            addColumn(ResourceIDs);
        }

        /**
         * A null alias gives the unaliased table used for DEFAULT.
         */
        private CompRsrcLinkTempTable() { this(null); }
        
        /**
         * This is the single shared unaliased instance, and the TABLE field below points at it.
         */
        public static final CompRsrcLinkTempTable DEFAULT = new CompRsrcLinkTempTable();

        public Table instance() { return DEFAULT; }
        
        /**
         * Unlike instance(), which returns the shared DEFAULT, this builds a new table with its
         * own column objects under the given alias.
         */
        public Table instance(String alias) {
            return new CompRsrcLinkTempTable(alias);
        }

        public String getTableName() {
            return "RT_COMPONENT_TO_RSRC_LINK";
        }
        
        /**
         * No read permission check for this table.
         */
        public void checkReadPermission() {}
        
        /**
         * No write permission check for this table.
         */
        public void checkWritePermission() {}
        
        /**
         * No delete permission check for this table.
         */
        public void checkDeletePermission() {}
    }
    
    
    // ================  Query definition  ================

    public int migrate() throws PersistenceManagerException {
        return super.migrate();
    }
    

    /**
     * The table to use.
     */
    private static final CompRsrcLinkTempTable TABLE = CompRsrcLinkTempTable.DEFAULT;
    
    /**
     * @return the table to operate on.
     */
    protected Table getTable() {
        return TABLE;
    }
    
    /**
     * @return a list of columns to select.
     */
    protected SelectList getSelectList() {
        return sList(TABLE.ComponentID, TABLE.ResourceIDs);
    }
    
    /**
     * @return the column to order by.
     */
    protected ColumnNode getOrderColumn() {
        return TABLE.ComponentID;
    }
    
    
    // ================  operation definition  ================
    
    /**
     * Processes a row of input.  Should return the Migratable to process.
     */
    protected Migratable processRow(ResultSet rs) 
                    throws PersistenceManagerException, SQLException {
            
        final ComponentID compID = new ComponentID(TABLE.ComponentID.retrieveValue(rs));

        final String sqlArrayStr = TABLE.ResourceIDs.retrieveValue(rs);
        // The stored string is decoded together with the database handle from the constructor.
        String[] ids = StringAttributeMap.arrayFromSQLString(mDB, sqlArrayStr);

        // Each decoded string is wrapped in order, so three decoded IDs give a three-element
        // ResourceID array; an empty decoded array gives an empty one.
        final ResourceID[] rsrcIDs = new ResourceID[ids.length];
        for (int i=0; i < ids.length; i++) {
            rsrcIDs[i] = new ResourceID(ids[i]);
        }

        // compID is final so the anonymous Migratable can capture it for toString.
        return new Migratable() {
            public void migrate() throws PersistenceManagerException { }

            public String toString() { return "CompID:" + compID; }
        };
    }
}
