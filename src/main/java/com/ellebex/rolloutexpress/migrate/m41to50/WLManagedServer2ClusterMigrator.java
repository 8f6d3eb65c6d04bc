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
 * Rewrites "server2cluster" dependency rows whose dependee is a "WL Cluster" component in the
 * /com/sun/weblogic folder. Each row gets a fresh targetableComponent targeter and the extends
 * type com.sun.weblogic#Target.
 */
public class WLManagedServer2ClusterMigrator
    extends TableMigrator {

    /*========================================================================
     * Constants
     *======================================================================*/

    private static DependencyImplTable TABLE = DependencyImplTable.DEFAULT;

    /** The folder ID for /com/sun/weblogic - used to find WL targetable comps */
    private FolderID mFolderID;

    /*========================================================================
     * Protected overrides
     *======================================================================*/

    /**
     * Returns the table this migrator operates on.
     */
    protected Table getTable () {
        return TABLE;
    }

    /**
     * @return the columns to retrieve from the table.
     */
    protected SelectList getSelectList () {
        return sList(TABLE.ID,
                     TABLE.InstalledComponentTargeterAsString);
    }

    /**
     * @return the column to order the entities by
     */
    protected ColumnNode getOrderColumn () {
        return TABLE.ID;
    }


    /**
     * @return the where clause to identify the entities to be migrated
     */
    protected WhereClause getWhereClause () {
        PersistentInstalledComponentTable pict =
            PersistentInstalledComponentTable.DEFAULT;
        ComponentImplTable cit = ComponentImplTable.DEFAULT;
        // Reads mFolderID, which is only assigned in migrate(). Building this clause before that
        // call would compare PathID against null.
        return where(
            and(
                equals(TABLE.Name, "server2cluster"),
                in(TABLE.DependeeInstalledComponentID,
                  pict.select(
                      sList(pict.ID),
                      where(
                        in(pict.ComponentID,
                           cit.select(
                             sList(cit.ID),
                             where(
                               and(
                                 equals(cit.Name, "WL Cluster"),
                                 equals(cit.PathID, mFolderID)
                               )))))))));
    }

    /**
     * Perform processing on the next row.  Normally this would result
     * in a migration of the row contents.
     *
     * @param rs the result set to retrieve from.  The rs will be positioned
     * on the current row.
     *
     * @return a Migrateable whose migrate method performs the update
     *
     * @exception PersistenceManagerException on failure
     * @exception SQLException on DB error
     */
    protected Migratable processRow (ResultSet rs)
        throws PersistenceManagerException, SQLException
    {
        final ObjectID id =
            TABLE.ID.retrieveValue(rs);
        String extendsType = "com.sun.weblogic#Target";

        String targeter =
            TABLE.InstalledComponentTargeterAsString.retrieveValue(rs);
        String temp = "<targetableComponent ";

        // The quote is whichever character follows "host=", and the value runs to the next
        // instance of that same character. For example, host="web1" gives hostName web1 and the
        // result <targetableComponent host='web1' />.
        int index = targeter.indexOf("host=");
        if (index != -1) {
            char quote = targeter.charAt(index+5);
            int quote2Index = targeter.indexOf(quote, index+6);
            String hostName = targeter.substring(index+6, quote2Index);
            // The host value is always written back in single quotes, whatever quote the old
            // targeter used.
            temp += "host='" + hostName + "' />";
        } else {
            // With no host attribute, only an empty targetableComponent element is kept.
            temp += "/>";
        }

        // Final copy so the anonymous Migratable can capture the built string.
        final String replaceWith = temp;

        return new Migratable() {
            public void migrate ()
                throws PersistenceManagerException, IOException {
                        
                WLManagedServer2ClusterMigrator.this.migrate(id,
                                                             replaceWith,
                                                             extendsType);
            }
            public String toString() {
                return "ID:" + id;
            }
        };
    }



    /*========================================================================
     * Private methods
     *======================================================================*/

    private void migrate (ObjectID id, String targeter,
                          String extendsType)
        throws PersistenceManagerException, IOException
    {
        // Both columns are updated in one statement, keyed on the row ID only.
        execute(
            update(
                TABLE,
                uList(
                    set(TABLE.InstalledComponentTargeterAsString, targeter),
                    set(TABLE.DependeeDeclaredComponentExtendsTypeName, extendsType)),
                where(
                    equals(TABLE.ID, id))));
    }

    // overridden in order to lookup the folder.
    public int migrate()
        throws PersistenceManagerException
    {
        try {
            // The folder must be resolved before super.migrate(), because the row query built by
            // getWhereClause depends on mFolderID. RPCException is wrapped because this method may
            // only throw PersistenceManagerException.
            mFolderID =
                SingleFolderQuery.byPath("/com/sun/weblogic")
                .select()
                .getID();
            return super.migrate();
        } catch (RPCException rpce) { 
            throw new PersistenceManagerException (rpce);
        }
    }
}
