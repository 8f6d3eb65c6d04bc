/*
 * Finds the "wlobj2adminServer" dependency rows whose dependee is an installed "WL Admin Server
 * 6.1" or "WL Admin Server 7.0" component from the /com/sun/weblogic folder. It rewrites each
 * row's targeter text and sets the dependee extends type to com.sun.weblogic#AdminServer. The
 * public migrate() resolves the folder ID into mFolderID before delegating to the TableMigrator
 * base, since the where clause depends on it. Each selected row becomes a Migratable whose
 * migrate() runs one UPDATE keyed on that row's ID.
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
 * Sets the targeter of the dependencies with names:
 * <p>
 * <ul>
 * <li>wlobj2adminServer</li>
 * </ul>
 * <p>
 * on WebLogic admin server components to a non-null value and their
 * dependee extends type to com.sun.weblogic#AdminServer.
 */
public class WLBaseRegCTMigrator
    extends TableMigrator
{
    /**
     * Dependency table used for both the selection and the updates; it is static, so every
     * instance of this migrator shares it.
     */
    private static DependencyImplTable TABLE = DependencyImplTable.DEFAULT;
    /**
     * Folder ID that the component sub-select matches against; null until the public migrate()
     * assigns it.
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
        // Three levels of matching: admin server definitions in the WebLogic folder, then
        // installed components built from them, then dependencies of this name that point at those
        // installed components. Only the two listed version names qualify.
        return where(
            and(
                equals(TABLE.Name, "wlobj2adminServer"),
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
        // The row's ID is the only value read; the targeter and extends type are constants, so all
        // matched rows end up identical in these two columns.
        final ObjectID id = TABLE.ID.retrieveValue(rs);
        final String   targeter = "<targetableComponent/>";
        final String   extendsType = "com.sun.weblogic#AdminServer";
        // Defers the write: the update happens only when migrate() is invoked on the returned
        // object, whose toString reads "ID:" plus the row's ID.
        return new Migratable()
        {
            public void migrate()
                throws PersistenceManagerException, IOException
            {
                WLBaseRegCTMigrator.this.migrate(id, targeter, extendsType);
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
        // One UPDATE sets both columns and is restricted to the single ID, so rows outside the
        // selection are not touched.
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
            // Assigned ahead of super.migrate() because getWhereClause reads mFolderID while
            // building the filter.
            mFolderID =
                SingleFolderQuery.byPath("/com/sun/weblogic").select().getID();
            return super.migrate();
        }
        catch (RPCException rpce)
        {
            // Turns the lookup's RPCException into a PersistenceManagerException, keeping this
            // method's declared exception type the only one callers see.
            throw new PersistenceManagerException(rpce);
        }
    }      

}
