/*
 * Applies one XML Transform to the XMLContent column of the component rows that match a given name
 * and version in the /system/weblogic/ folder. The constructor hands the table, the transform and
 * the column to the TransformMigrator base. migrate() resolves the folder ID and parses the
 * version string before the base runs, because getWhereClause uses both results.
 */
package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.migrate.TransformMigrator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.util.file.Transform;

/**
 * Provides migration for the xml of the weblogic atoms.
 */
public class WLComponentMigrator
    extends TransformMigrator
{
    private static ComponentImplTable TABLE = ComponentImplTable.DEFAULT;

    private String   mCompName;
    private String   mCompVersionStr;
    private int      mCompVersion;
    private FolderID mCompPath;

    public WLComponentMigrator(Transform transform, String componentName, String version)
    {
        // The single transform is wrapped in a one-element array, and XMLContent is named as the
        // column it rewrites.
        super(TABLE, new Transform[] { transform }, TABLE.XMLContent);
        mCompName = componentName;
        mCompVersionStr = version;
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
            // Parsed here instead of in the constructor; the resulting integer is what the Version
            // column is compared against.
            mCompVersion =
                new VersionNumber(mCompVersionStr).getSingleVersionNumber();
        }
        catch (RPCException e)
        {
            throw new PersistenceManagerException(e);
        }
        return super.migrate();
    }

    protected Table getTable()
    {
        return TABLE;
    }

    protected WhereClause getWhereClause()
    {
        // Name, folder and version must all match, so only the one named component version is
        // transformed.
        return where(
            and(
                equals(TABLE.Name, mCompName),
                and(
                    equals(TABLE.PathID, mCompPath),
                    equals(TABLE.Version, mCompVersion))));
    }
}
