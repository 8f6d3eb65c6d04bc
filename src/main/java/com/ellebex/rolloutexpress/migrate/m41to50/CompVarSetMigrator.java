/*
 * Rewrites the override settings of component variable settings rows so that the config variables
 * they name use the new component names. TableMigrator drives the work by reading the ID and
 * OverrideSettings columns ordered by ID, and processRow captures both values in a Migratable.
 * That Migratable's migrate maps the overrides through RenameUtil and writes them back with an
 * update keyed on the row's ID.
 */
package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.migrate.Migratable;
import com.ellebex.rolloutexpress.migrate.TableMigrator;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettingsImplTable;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Migrates component variable settings overrides from 4.1 to 5.0,
 * renaming config vars with the component name map of {@link RenameUtil}.
 *
 */
public class CompVarSetMigrator extends TableMigrator {
    private static ComponentVariableSettingsImplTable TABLE
        = ComponentVariableSettingsImplTable.DEFAULT;
    
    protected Table getTable() { return TABLE; }
    
    protected SelectList getSelectList() {
        return sList(TABLE.ID, TABLE.OverrideSettings);
    }
    
    protected ColumnNode getOrderColumn() { return TABLE.ID; }
    
    protected Migratable processRow(ResultSet rs)
        throws PersistenceManagerException, SQLException {
        // Both values are held in final locals, which the anonymous Migratable below needs in
        // order to capture them for its later migrate call.
        final ObjectID     id            = TABLE.ID.retrieveValue(rs);
        final String     overrides       = TABLE.OverrideSettings.retrieveValue(rs);
        
        return new Migratable() {
            public void migrate()
                throws PersistenceManagerException, IOException {
                CompVarSetMigrator.this.migrate(id, overrides);
            }            
            public String toString() {
                return new StringBuffer().append("ID:").append(id).toString();
            }            
        };
    }
    
    private void migrate(ObjectID id, String overrides)
        throws PersistenceManagerException, IOException {
        // The component name map is selected right before each mapping, because RenameUtil is used
        // through static calls. The mapped string replaces only the OverrideSettings column of the
        // row with this ID.
        RenameUtil.setNameMap("component");
        overrides = RenameUtil.mapConfigArray(overrides);
        // Perform the update 
        execute(update(TABLE, uList(set(TABLE.OverrideSettings,overrides)),
                       where(equals(TABLE.ID, id))));        
    }
        
} // class CompVarSetMigrator
