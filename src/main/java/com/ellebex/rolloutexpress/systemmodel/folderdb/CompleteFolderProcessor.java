/*
 * Before results are returned, loads the external data of all queried folders in one call, then
 * maps each raw result to its complete view.
 */
package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * Loads the external data of the queried folders and maps each result
 * to its complete view.
 */
class CompleteFolderProcessor extends BeanProcessor {

    CompleteFolderProcessor(final Table table, final boolean singleResult) {
        super(table, singleResult);
    }

    private CompleteFolderProcessor() { }

    public Vector getResults() throws PersistenceManagerException {
        // Runs on the raw results before mapResults replaces them with mapped views.
        FolderImpl.loadExternalDataMS(mResults);
        mapResults();
        return super.getResults();
    }

    protected Object mapObject(final Object finder) throws PersistenceManagerException {
        // Each raw result must be a FolderImpl, or the cast throws ClassCastException.
        return ((FolderImpl)finder).getCompleteViewMS();
    }
}
