/*
 * For each installed-component row, read by ID and ordered by ID through TableMigrator, this class
 * builds a Migratable that does the work later. When run, it loads the installed component, its
 * stored variable settings and its component. It then sets "sys.version" to the component's
 * version string under one key for each step of the component's extends chain. Finally it writes
 * the re-encoded settings string back to the settings row.
 */
package com.ellebex.rolloutexpress.migrate.m50to51;

import com.ellebex.rolloutexpress.config.GeneratedVariableSettings;
import com.ellebex.rolloutexpress.config.PersistentVariableSettingsTable;
import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.migrate.Migratable;
import com.ellebex.rolloutexpress.migrate.TableMigrator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.attribute.StringAttributeMap;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.PersistentInstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.PersistentInstalledComponentTable;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *  Adds the sys.version variable to the variable settings of installed components.
 */
public class SysVarCompMigrator extends TableMigrator
{
    /**
     * The ID column of this table is both the only selected column and the order column.
     */
    private static PersistentInstalledComponentTable TABLE =
        PersistentInstalledComponentTable.DEFAULT;

    /** Separates the extends type name from the variable name in the key. */
    private static final char KEY_SEP = ':';

    /** Name to be used as the "extends" type for the root type. */
    private static final String ROOT_EXTENDS_TYPE_NAME = "$root$";


    protected Table getTable()
    {
        return TABLE;
    }

    protected SelectList getSelectList()
    {
        return sList(TABLE.ID);
    }

    protected ColumnNode getOrderColumn()
    {
        return TABLE.ID;
    }

    protected Migratable processRow(ResultSet rs)
        throws PersistenceManagerException, SQLException
    {
        // Only the ID is read while scanning. All loading and updating waits until the returned
        // Migratable's migrate is called.
        final ObjectID id = TABLE.ID.retrieveValue(rs);
        return new Migratable()
        {
            public void migrate()
                throws PersistenceManagerException
            {
                SysVarCompMigrator.this.migrate(id);
            }

            public String toString()
            {
                return "ID:" + id;
            }
        };
    }

    /**
     * Wraps RPCException in PersistenceManagerException, so callers see a single checked exception
     * type.
     */
    private void migrate(ObjectID id)
        throws PersistenceManagerException
    {
        try
        {
            // get the component the IC is associated with
            PersistentInstalledComponent ic =
                new PersistentInstalledComponent();
            ic.setObjectID(id);
            ic.retrieve();
            ComponentID compId = ic.getComponentID();

            // get the generated variable settings for this ic
            GeneratedVariableSettings vars =
                ic.getVariableSettingsID().getByIDQuery().select();
            VariableSettingsHolder newVars =
                new VariableSettingsHolder(vars);

            // add the new variables
            Component comp = compId.getByIDQuery().select();
            // The value is always the installed component's own version, and the same value is
            // written at every level of the extends chain.
            addVar(newVars, comp, "sys.version",
                   comp.getVersionNumber().getAsString());

            // and store them into the DB
            String encodedVarStr = StringAttributeMap.arrayToSQLString(
                newVars.getVarSettings());
            PersistentVariableSettingsTable t =
                PersistentVariableSettingsTable.DEFAULT;
            // Replaces the whole encoded string of the settings row whose ID matches the settings
            // just loaded.
            execute(t.update(uList(set(t.VarSettings, encodedVarStr)),
                             where(equals(t.ID, vars.getID()))));
        }
        catch (RPCException e)
        {
            throw new PersistenceManagerException(e);
        }
    }

    /**
     * Recurses up the extends chain and stops when getComponent yields null. Each level adds a key
     * prefixed with that component's own extends type name.
     */
    private void addVar(VariableSettingsHolder vars, Component comp,
                        String varName, String varValue)
    {
        if (comp == null)
        {
            return;
        }

        // add the local variable settings
        addLocalVar(vars, comp, varName, varValue);

        // add the inherited settings
        addVar(vars, comp.getExtendsType().getComponent(), varName, varValue);
    }

    private void addLocalVar(VariableSettingsHolder vars, Component comp,
                             String varName, String varValue)
    {
        vars.setVarValue(getKeyPrefix(comp) + varName, varValue);
    }

    /**
     * Example: a component whose extends type name is "base" gives the key "base:sys.version". A
     * null name gives "$root$:sys.version".
     */
    private String getKeyPrefix(Component comp)
    {
        String extendsTypeName = comp.getExtendsTypeName();
        if (extendsTypeName == null)
        {
            extendsTypeName = ROOT_EXTENDS_TYPE_NAME;
        }
        return extendsTypeName + KEY_SEP;
    }
}
