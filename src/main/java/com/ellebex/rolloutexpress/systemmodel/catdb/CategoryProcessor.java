/*
 * Turns the raw objects loaded for a category query into the objects callers receive, mapping each
 * one before the base processor hands back its results.
 */
package com.ellebex.rolloutexpress.systemmodel.catdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

class CategoryProcessor extends BeanProcessor {

    CategoryProcessor(Table table, boolean singleResult) {
        super(table, singleResult);
    }

    private CategoryProcessor() {}

    public Vector getResults() throws PersistenceManagerException {
        // Mapping must run before the base results are read.
        mapResults();

        return super.getResults();
    }

    protected Object mapObject(Object dbObj) {
        return ((CategoryImpl) dbObj).getCompleteViewMS();
    }

}
