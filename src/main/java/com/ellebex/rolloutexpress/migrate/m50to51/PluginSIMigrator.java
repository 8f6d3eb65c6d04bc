/*
 * Migrates rows of the component implementation table that have a plugin ID by writing a fresh
 * SourceInfo string into each. The inherited TableMigrator drives the scan: getTable,
 * getSelectList, getWhereClause and getOrderColumn define the query, and processRow turns each row
 * into a Migratable that later calls migrate. migrate looks up the row's resource and, for file
 * resources, records whether it is a configuration template.
 */
package com.ellebex.rolloutexpress.migrate.m50to51;

import com.ellebex.rolloutexpress.hierarchies.compexport.SourceInfo;
import com.ellebex.rolloutexpress.migrate.Migratable;
import com.ellebex.rolloutexpress.migrate.TableMigrator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Populates the sourceInfo field of plugin
 * implementation rows with offical source
 * information.
 *
 */
public class PluginSIMigrator
    extends TableMigrator
{

    /**
     * The target table.
     */
    private static ComponentImplTable TABLE = ComponentImplTable.DEFAULT;

    /**
     * Configuration template SourceInfo parameter name.
     */
    private static final String CONFIG_TEMPLATE_VAR =
        "configTemplate";

    /**
     * String repesentation of 'true'.
     */
    private static final String TRUE = new Boolean(true).toString();

    /**
     * String repesentation of 'false'.
     */
    private static final String FALSE = new Boolean(false).toString();

    //
    // Inherited Javadoc.
    //
    protected Table getTable() {
        return TABLE;
    }

    //
    // Inherited Javadoc.
    //
    protected SelectList getSelectList() {
        // Only the ID and local resource ID are read; migrate needs nothing else from the row.
        return sList(TABLE.ID, TABLE.LocalResourceID);
    }

    //
    // Inherited Javadoc.
    //
    protected ColumnNode getOrderColumn() {
        return TABLE.ID;
    }

    //
    // Inherited Javadoc.
    //
    protected WhereClause getWhereClause() {
        return where(not(isNull(TABLE.PluginID)));
    }

    //
    // Inherited Javadoc.
    //
    protected Migratable processRow (final ResultSet rs)
        throws PersistenceManagerException, SQLException {
        // Both values are copied out of the ResultSet now, so the returned Migratable does not
        // depend on where the cursor is when migrate runs.
        final ObjectID id = TABLE.ID.retrieveValue(rs);
        final ResourceID localResourceID = (ResourceID)TABLE.LocalResourceID.retrieveValue(rs);

        return new Migratable() {
                public void migrate ()
                    throws PersistenceManagerException
                {
                    PluginSIMigrator.this.migrate(id, localResourceID);
                }

                public String toString() {
                    // The row ID identifies the item in messages.
                    return "ID:" + id;
                }
            };
    }

    /**
     * Performs the plugin SourceInfo translation.
     *
     * @param id The plugin implemenation ID.
     * @param resID The plugin resource ID.
     */
    private void migrate (ObjectID id, ResourceID resID)
        throws PersistenceManagerException
    {
        try {
            // Starts with no parameters; rows without a resource ID, or whose resource is not a
            // file, are still updated, with this parameter-free SourceInfo.
            SourceInfo si = new SourceInfo(null, null, null, null);

            if (resID != null) {
                RsrcInfo theRsrc = resID.getByIDQuery().select();
                boolean isConfig = theRsrc.getConfigurable();

                // Only file resources get the configTemplate parameter, set to "true" when the
                // resource is configurable and "false" otherwise.
                if (RsrcInfo.getFileTypeName().equals(theRsrc.getTypeName())) {
                    if (isConfig) {
                        si.addParameter(CONFIG_TEMPLATE_VAR, TRUE, "configuration template");
                    }
                    // otherwise the parameter is still added, explicitly
                    // marking the resource as a non-template.
                    else {
                        si.addParameter(CONFIG_TEMPLATE_VAR, FALSE, "not a configuration template");
                    }
                }
            }

            // Overwrites SourceInfoRawString of this row only, matched by its ID.
            execute(
                update(TABLE,
                       uList(set(TABLE.SourceInfoRawString, si.getPersistString())),
                       where(equals(TABLE.ID, id))));
        }
        catch (RPCException e) {
            // An RPC failure from the resource lookup is rethrown as PersistenceManagerException,
            // the only checked exception migrate declares.
            throw new PersistenceManagerException(e);
        }
    }
}
