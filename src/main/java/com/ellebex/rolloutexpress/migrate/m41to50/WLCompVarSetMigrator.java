/*
 * Renames one variable in the stored override settings of component variable settings rows that
 * belong to one component. That component is chosen by the name passed to the constructor, the
 * /system/weblogic/ folder and version 1.0. migrate() resolves the folder ID and the single
 * version number first, then lets the TableMigrator base pick rows through getWhereClause and
 * processRow. Each row's Migratable decodes the stored settings string into an array and renames
 * matching entries to targetName while keeping their values. It then writes the re-encoded string
 * back by ID.
 */
package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.migrate.Migratable;
import com.ellebex.rolloutexpress.migrate.TableMigrator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.attribute.StringAttributeMap;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettingsImplTable;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Provides migration for the comp var sets associated with 
 * weblogic component atoms.
 */
public class WLCompVarSetMigrator
    extends TableMigrator
{
    private static ComponentVariableSettingsImplTable TABLE =
        ComponentVariableSettingsImplTable.DEFAULT;

    /**
     * Component name, folder and version used as the three-part filter; the folder and version are
     * filled in by migrate(), not the constructor.
     */
    private String   mCompName;
    private int      mCompVersion;
    private FolderID mCompPath;
    /**
     * Old variable name with "=" appended, so that only entries whose key is exactly this name
     * match.
     */
    private String   mOldVarName;

    public WLCompVarSetMigrator(String componentName, String oldVarName)
    {
        mCompName = componentName;
        // Example: oldVarName "serverName" gives "serverName=", which matches "serverName=ms1" but
        // not "serverNameOld=x".
        mOldVarName = oldVarName + "=";
    }

    public int migrate()
        throws PersistenceManagerException
    {
        try
        {
            // Resolve the folder and version of the component to match
            mCompPath = SingleFolderQuery
                .byPath("/system/weblogic/") 
                .selectSummaryView()
                .getID();

            // The version is fixed at 1.0 whatever component name is given, and is turned into the
            // single integer form compared with the Version column.
            mCompVersion =
                new VersionNumber("1.0").getSingleVersionNumber();
        }
        catch (RPCException e)
        {
            throw new PersistenceManagerException(e);
        }
        // Runs only after mCompPath and mCompVersion are set, because getWhereClause reads both.
        return super.migrate();
    }
    
    protected Table getTable()
    {
        return TABLE;
    }

    protected SelectList getSelectList()
    {
        return sList(TABLE.ID, TABLE.OverrideSettings);
    }
    
    /**
     * Don't care what order we actually update.
     */
    protected ColumnNode getOrderColumn()
    {
        return TABLE.ID;
    }

    protected WhereClause getWhereClause()
    {
        ComponentImplTable ct = ComponentImplTable.DEFAULT;
        // All three conditions must hold, so only settings of that exact name, folder and version
        // are selected.
        return where(
            in(TABLE.ComponentID, 
               ct.select(
                   sList(ct.ID), 
                   where(
                       and(
                           and(
                               equals(ct.Name, mCompName),
                               equals(ct.PathID, mCompPath)),
                           equals(ct.Version, mCompVersion))))));
    }
    
    protected Migratable processRow(ResultSet rs)
        throws PersistenceManagerException, SQLException
    {
        final ObjectID id = TABLE.ID.retrieveValue(rs);
        // The settings string is taken from the row at selection time; the later update rewrites
        // this copy and does not read the row again.
        final String   overrides = TABLE.OverrideSettings.retrieveValue(rs);
        
        return new Migratable()
        {
            public void migrate()
                throws PersistenceManagerException
            {
                WLCompVarSetMigrator.this.migrate(id, overrides);
            }
            
            public String toString()
            {
                return "ID:" + id;
            }
        };
    }
    
    private void migrate(ObjectID id, String overrides)
        throws PersistenceManagerException
    {
        Database db = PersistenceManager.getInstance().getDefaultDatabase();
        String[] vals = StringAttributeMap.arrayFromSQLString(db, overrides);
        for (int i = 0; i < vals.length; i++)
        {
            if (vals[i].startsWith(mOldVarName))
            {
                // Keeps everything after the old prefix: with prefix "serverName=", the entry
                // "serverName=ms1" gives "ms1", and the entry becomes "targetName=ms1".
                vals[i] = "targetName=" + vals[i].substring(mOldVarName.length());
            }
        }
        // The array is re-encoded and written back even when no entry matched.
        overrides = StringAttributeMap.arrayToSQLString(vals);
        execute(
            update(
                TABLE,
                uList(set(TABLE.OverrideSettings, overrides)),
                where(equals(TABLE.ID, id))));
    }
}
