/*
 * Finds the "wlobj2target" dependency rows whose dependee is an installed "WL Cluster" or "WL
 * Managed Server" component from the /com/sun/weblogic folder. For each of these rows it writes a
 * fixed targeter text and the dependee extends type com.sun.weblogic#Target. The public migrate()
 * first looks up that folder's ID into mFolderID and only then hands control to the TableMigrator
 * base, because the where clause reads that field. processRow turns each selected row into a
 * Migratable that later issues one UPDATE keyed on the row's ID.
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
 * Sets the targeter of the "wlobj2target" dependencies on WebLogic cluster
 * and managed server components to a non-null value and their dependee
 * extends type to com.sun.weblogic#Target.
 */
public class WLBaseCTMigrator
    extends TableMigrator
{
    /**
     * Dependency table that rows are both selected from and updated in; the one instance is shared
     * by every object of this class.
     */
    private static DependencyImplTable TABLE = DependencyImplTable.DEFAULT;
    /**
     * ID of the /com/sun/weblogic folder; it stays null until the public migrate() sets it, so a
     * where clause built before that call would compare against null.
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
        // The nested sub-selects narrow the match in three steps: component definitions by name
        // and folder, then installed components of those definitions, then dependencies with this
        // name whose dependee is one of those installed components.
        return where(
            and(
                equals(TABLE.Name, "wlobj2target"),
                in(
                    TABLE.DependeeInstalledComponentID,
                    pict.select(
                        sList(pict.ID),
                        where(                                    
                            // Installed WebLogic clusters and managed servers.
                            in(
                                pict.ComponentID,
                                cit.select(
                                    sList(cit.ID),
                                    where(
                                        and( 
                                            or( 
                                                equals(cit.Name, "WL Cluster"),
                                                equals(cit.Name, "WL Managed Server")
                                            ),
                                            equals(
                                                cit.PathID, mFolderID
                                            )
                                        )
                                    )
                                )
                            )
                        )
                    )
                )
            )
        );
    }

    protected Migratable processRow(
        ResultSet rs)
        throws PersistenceManagerException, SQLException
    {
        // Only the row ID is kept, since the new values do not depend on the row's contents; every
        // matching row gets the same targeter and extends type.
        final ObjectID id = TABLE.ID.retrieveValue(rs);
        final String   targeter = "<targetableComponent/>";
        final String   extendsType = "com.sun.weblogic#Target";
        // Nothing is written until the returned object's migrate() is called; its toString gives a
        // label of "ID:" followed by the row's ID.
        return new Migratable()
        {
            public void migrate()
                throws PersistenceManagerException, IOException
            {
                WLBaseCTMigrator.this.migrate(id, targeter, extendsType);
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
        // Both columns are set in one UPDATE limited to the row with this ID, so the targeter and
        // the extends type are written together.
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
            // Must run before super.migrate(), because getWhereClause compares each component's
            // folder with mFolderID.
            mFolderID =
                SingleFolderQuery.byPath("/com/sun/weblogic").select().getID();
            return super.migrate();
        }
        catch (RPCException rpce)
        {
            // An RPCException from the folder lookup is wrapped, so callers deal only with
            // PersistenceManagerException, the one type this method declares.
            throw new PersistenceManagerException(rpce);
        }
    }      

}
