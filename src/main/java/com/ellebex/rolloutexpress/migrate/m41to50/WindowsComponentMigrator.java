package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.migrate.TransformMigrator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.util.file.Transform;

/**
 * A TransformMigrator for the windows components.
 */
public class WindowsComponentMigrator
    extends TransformMigrator {

    private static ComponentImplTable TABLE = ComponentImplTable.DEFAULT;

    /** The name of the component to migrate */
    private String mCompName;
    /** The path ID of the folder /system/win32 */
    private FolderID mCompPath;
        

    /*========================================================================
     * Constructors
     *======================================================================*/

    /**
     * Constructs a new WindowsComponentMigrator.
     */
    public WindowsComponentMigrator(Transform trans, String compName) {
        // The single given transform is applied to the XMLContent column of each matched component
        // row.
        super (TABLE,
               new Transform[] { trans },
               TABLE.XMLContent);
        mCompName = compName;
    }


    /*========================================================================
     * Public overrides
     *======================================================================*/

    // overridden in order to lookup the folder.
    public int migrate()
        throws PersistenceManagerException
    {
        try {
            // Resolved before super.migrate(), because getWhereClause reads mCompPath. A failed
            // lookup is rethrown as PersistenceManagerException, so no rows are touched.
            mCompPath =
                SingleFolderQuery.byPath("/system/win32/")
                .selectSummaryView()
                .getID();
        } catch (RPCException rpce) { 
            throw new PersistenceManagerException (rpce);
        }       
        return super.migrate();
    }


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
     * @return the where clause to identify the entities to be migrated
     */
    protected WhereClause getWhereClause () {
        // Matches only the component named mCompName directly in that folder, not ones with the
        // same name elsewhere.
        return where(and(equals(TABLE.Name, mCompName), 
                         equals(TABLE.PathID, mCompPath)));
    }
}
