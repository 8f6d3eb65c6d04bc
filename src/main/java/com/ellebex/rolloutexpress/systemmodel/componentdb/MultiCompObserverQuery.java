package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;

/**
 * Query interface to manipulate a component reference table. Implementations are registered
 * through ComponentID.registerObserverQuery.
 */
public interface MultiCompObserverQuery {
    /**
     * @return the observers referring to the named component in the given folder
     */
    public ComponentObserver[] selectCompObservers(String name, SummaryFolder path) throws PersistenceManagerException;

    /**
     * Updates the component reference table after a component was renamed or moved.
     */
    public void updateCompRefTable(String oldName, FolderID oldPath, String newName, SummaryFolder newPath) throws PersistenceManagerException;
}
