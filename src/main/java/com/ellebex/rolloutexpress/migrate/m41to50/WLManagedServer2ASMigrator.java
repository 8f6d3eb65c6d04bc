/*
 * Rewrites dependency rows named "server2adminServer" whose dependee installed component is a "WL
 * Admin Server 6.1" or "WL Admin Server 7.0" component in the weblogic folder. The public
 * migrate() looks up that folder first and caches its ID in mFolderID, which getWhereClause reads,
 * so the lookup has to happen before the row query is built by the superclass. For each matching
 * row, processRow parses the stored targeter string and builds a new one that keeps only the host
 * attribute. It then returns a Migratable whose migrate() writes that targeter and the AdminServer
 * extends type back to the same row by ID.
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
 * Migrates the managed server to admin server dependencies.
 */
public class WLManagedServer2ASMigrator extends TableMigrator
{
    //**************************************************************
    //                      Constants
    //**************************************************************

    private static DependencyImplTable  TABLE =
        DependencyImplTable.DEFAULT;

    /**
     * variable to cache the id of the WL folder
     */
    private FolderID  mFolderID;

    protected Table
    getTable()
    {
        return TABLE;
    }

    
    protected SelectList
    getSelectList()
    {
        // The targeter column is selected with the ID because processRow parses the existing
        // targeter from each row.
        return sList(TABLE.ID, TABLE.InstalledComponentTargeterAsString);
    }

    protected ColumnNode
    getOrderColumn()
    {
        // Rows are visited in ID order.
        return TABLE.ID;
    }

    
    /**
     * Gets a query that finds all of the dependencies to be modified.
     */
    protected WhereClause
    getWhereClause()
    {
        PersistentInstalledComponentTable  pict =
            PersistentInstalledComponentTable.DEFAULT;
        ComponentImplTable  cit = ComponentImplTable.DEFAULT;
        
        // Row filter: the dependency must be named "server2adminServer", and its dependee must be
        // an installed component whose component is one of the two admin server names and lives in
        // the folder cached in mFolderID.
        return where(
                and(
                        equals(TABLE.Name, "server2adminServer"),
                        in(TABLE.DependeeInstalledComponentID,
                           pict.select(
                                   sList(pict.ID),
                                   where(
                                           in(pict.ComponentID,
                                              cit.select(
                                                      sList(cit.ID),
                                                      where(
                                                              and(
                                                                      or(
                                                                         equals(cit.Name,
                                                                                "WL Admin Server 6.1"),
                                                                         equals(cit.Name,
                                                                                "WL Admin Server 7.0")),
                                                                      equals(cit.PathID,
                                                                             mFolderID))))))))));
    }

    /**
     * factory method for creating migratables.  each migratables will
     * process one result from the result set.
     */
    protected Migratable
    processRow(ResultSet rs)
        throws PersistenceManagerException, SQLException
    {
        final ObjectID  id = TABLE.ID.retrieveValue(rs);
        // Every migrated row gets this dependee extends type, whatever the row held before.
        String    extendsType = "com.sun.weblogic#AdminServer";
        String    targeter =
            TABLE.InstalledComponentTargeterAsString.retrieveValue(rs);
        String    temp = "<targetableComponent ";
        // index points at the "h" of "host=", so index + 5 is the opening quote and index + 6 is
        // the first character of the host name.
        int       index = targeter.indexOf("host=");
        
        if (index != -1)
        {
            // Either quote style is accepted, because the closing quote is searched for with the
            // same character that opened the value.
            char    quote = targeter.charAt(index + 5);
            int     quote2Index = targeter.indexOf(quote, index + 6);
            // Example: for <targetableComponent host="abc" other='x'/>, hostName is "abc" and temp
            // becomes <targetableComponent host='abc' />; any other attributes are dropped.
            String hostName = targeter.substring(index + 6, quote2Index);
            temp += "host='" + hostName + "' />";
        }
        else
        {
            // A targeter without a host attribute becomes <targetableComponent />.
            temp += "/>";
        }

        // The anonymous Migratable can only use final or effectively final locals, so the built
        // string is copied into a final variable.
        final String  replaceWith = temp;
        
        return new Migratable()
            {
                public void
                migrate() throws PersistenceManagerException, IOException
                {
                    WLManagedServer2ASMigrator.this.
                        migrate(id, replaceWith, extendsType);
                }

                public String
                toString()
                {
                    return "ID:" + id;
                }
            };
    }


    /**
     * Changes the targeter and extends type send to the correct thing
     */
    private void
    migrate(ObjectID id, String targeter, String extendsType)
        throws PersistenceManagerException, IOException
    {
        // Both columns are changed in a single UPDATE that is limited to the one row whose ID was
        // read in processRow.
        execute(update(TABLE,
                       uList(set(TABLE.InstalledComponentTargeterAsString,
                                 targeter),
                             set(TABLE.DependeeDeclaredComponentExtendsTypeName,
                                 extendsType)),
                       where(equals(TABLE.ID, id))));
    }
    

    /**
     * gets the id of the weblogic folder, stores it in an instance
     * variable, and invokes the super class migrate method.
     */
    public int
    migrate() throws PersistenceManagerException
    {
        try 
        {
            // The folder is found by its path, and an RPCException from the lookup or from
            // super.migrate() is rethrown as a PersistenceManagerException.
            mFolderID =
                SingleFolderQuery.byPath("/com/sun/weblogic").
                select().getID();
            return super.migrate();
        }
        catch ( RPCException rpce ) 
        {
            throw new PersistenceManagerException(rpce);
        }
    }
}
