/*
 * Finds and renames the component references held by difference settings, for the component
 * subsystem's observer lookup. selectCompObservers turns the folder into its full path string,
 * reads the matching name references from the settings-to-component name-ref table, gathers their
 * parent settings IDs into a set, loads those settings and returns each one's component observer.
 * One instance is shared through getInstance.
 */
package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.NameRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentObserver;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiCompObserverQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;

import java.util.ArrayList;

/**
 * Implementation of MultiCompObserverQuery for difference settings.
 */
class DiffSettingsObserverQuery implements MultiCompObserverQuery
{
    /**
     * Stays null until the first getInstance call creates the shared instance.
     */
    private static DiffSettingsObserverQuery sInstance = null;

    private DiffSettingsObserverQuery()
    {
    }

    /**
     * Returns instance of DiffSettingsObserverQuery.
     */
    public static DiffSettingsObserverQuery getInstance()
    {
        if (sInstance == null) {
            sInstance = new DiffSettingsObserverQuery();
        }
        return sInstance;
    }

    /**
     * Returns an array of component observers in the specified
     * folder path and with the specified name reference.
     */
    public ComponentObserver[] selectCompObservers(String name,
                                                   SummaryFolder path)
        throws PersistenceManagerException
    {
        try {
            String pathStr = path.getFullPathString();
            // Matches on both the component name and the folder's full path string.
            NameRef[] nrs = DifferenceSettingsToComponentNameRefTable.DEFAULT.getByChildNameAndPath(name, pathStr);
            DifferenceSettingsIDSet id = new DifferenceSettingsIDSet();
            // Fills the ID set from the name refs so the settings can be loaded with one query.
            NameRef.parentIDSet(nrs, id);
            ArrayList dsal = new ArrayList();
            DifferenceSettings[] dses = id.getByIDsQuery().select();
            for (int i = 0; i < dses.length; i++) {
                dsal.add(dses[i].getComponentObserver());
            }
            // A typed zero-length array makes toArray return DiffSettingsCompObserver[]; with no
            // matching refs the result is empty, not null.
            return (DifferenceSettings.DiffSettingsCompObserver[])dsal.toArray(new DifferenceSettings.DiffSettingsCompObserver[0]);
        } catch (RPCException re) {
            // RPCException is wrapped so callers only handle the declared
            // PersistenceManagerException.
            throw new PersistenceManagerException(re);
        }
    }

    /**
     * Updates component references
     * associated with this observer after a component rename.
     */
    public void updateCompRefTable(String oldName, FolderID oldPath,
                                   String newName, SummaryFolder newPath)
        throws PersistenceManagerException
    {
        // Rewrites the stored name refs from the old name and folder to the new ones.
        DifferenceSettingsToComponentNameRefTable.DEFAULT.updateNameRefs(oldName,
                                                                         oldPath,
                                                                         newName,
                                                                         newPath);
    }
}
