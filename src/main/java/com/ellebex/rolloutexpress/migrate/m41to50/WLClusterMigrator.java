/*
 * Selects the "cluster2adminServer" dependency rows whose dependee is an installed "WL Admin
 * Server 6.1" or "WL Admin Server 7.0" component in the /com/sun/weblogic folder. For each of
 * these rows it stores a fixed targeter text and the dependee extends type
 * com.sun.weblogic#AdminServer. mFolderID is resolved in the public migrate() before the
 * TableMigrator base runs, because getWhereClause needs it. processRow wraps each row in a
 * Migratable whose migrate() performs one UPDATE on that row's ID.
 */
package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.migrate.Migratable;
import com.ellebex.rolloutexpress.migrate.TableMigrator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.systemmodel.installdb.DependencyImplTable;
import com.ellebex.rolloutexpress.systemmodel.installdb.PersistentInstalledComponentTable;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Sets the targeter of the "cluster2adminServer" dependencies on WebLogic
 * admin server components to a non-null value and their dependee extends
 * type to com.sun.weblogic#AdminServer.
 */
public class WLClusterMigrator
    extends TableMigrator
{
    /**
     * Dependency table read and written by this migrator; one static instance serves all objects
     * of the class.
     */
    private static DependencyImplTable TABLE = DependencyImplTable.DEFAULT;
    /**
     * Folder that the matched admin server definitions must live in; set only by the public
     * migrate().
     */
    private FolderID mFolderID;

    protected Table getTable()
    {
        return TABLE;
    }

    protected SelectList getSelectList()
    {
        return sList(TABLE.ID, TABLE.InstalledComponentTargeterAsString);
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
        PersistentInstalledComponentTable pict = PersistentInstalledComponentTable.DEFAULT;
        ComponentImplTable                cit  = ComponentImplTable.DEFAULT;
        // Dependencies qualify only if both hold: the name is "cluster2adminServer" and the
        // dependee installed component was built from one of the two admin server definitions
        // found in mFolderID.
        return where(
            and(
                equals(TABLE.Name, "cluster2adminServer"),
                in(
                    TABLE.DependeeInstalledComponentID,
                    pict.select(
                        sList(pict.ID),
                        where(
                            // Installed WebLogic admin servers.
                            in(
                                pict.ComponentID,
                                cit.select(
                                    sList(cit.ID),
                                    where(
                                        and(
                                            or(
                                                equals(
                                                    cit.Name,
                                                    "WL Admin Server 6.1"),
                                                equals(
                                                    cit.Name,
                                                    "WL Admin Server 7.0")),
                                            equals(
                                                cit.PathID, mFolderID))))))))));
    }

    protected Migratable processRow(
        ResultSet rs)
        throws PersistenceManagerException, SQLException
    {
        // Only the ID is pulled from the result set; the values written are constants shared by
        // all matched rows.
        final ObjectID id = TABLE.ID.retrieveValue(rs);
        final String   targeter = "<targetableComponent/>";
        final String   extendsType = "com.sun.weblogic#AdminServer";
        // The returned object holds the ID and the two values; the write happens when its
        // migrate() is called, and its toString reads "ID:" followed by the ID.
        return new Migratable()
        {
            public void migrate()
                throws PersistenceManagerException, IOException
            {
                WLClusterMigrator.this.migrate(id, targeter, extendsType);
            }

            public String toString()
            {
                return "ID:" + id;
            }
        };
    }

    private void migrate(
        ObjectID id,
        String   targeter,
        String   extendsType)
        throws PersistenceManagerException, IOException
    {
        // Writes both columns in one statement filtered on the row's ID, so each call changes at
        // most the row it was built for.
        execute(
            update(
                TABLE,
                uList(
                    set(
                        TABLE.InstalledComponentTargeterAsString,
                        targeter),
                    set(
                        TABLE.DependeeDeclaredComponentExtendsTypeName,
                        extendsType)),
                where(
                    equals(TABLE.ID, id))));
    }

    public int migrate()
        throws PersistenceManagerException
    {
        try
        {
            // Has to be set before super.migrate(), since the where clause compares the component
            // PathID with this value.
            mFolderID =
                SingleFolderQuery.byPath("/com/sun/weblogic").select().getID();
            return super.migrate();
        }
        catch (RPCException rpce)
        {
            // Wraps the folder lookup's RPCException so that this method only throws
            // PersistenceManagerException.
            throw new PersistenceManagerException(rpce);
        }
    }      

}
