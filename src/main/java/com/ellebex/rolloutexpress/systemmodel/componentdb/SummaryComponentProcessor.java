/*
 * Maps query results to SummaryComponent objects: mapObject turns each ComponentImpl into its
 * summary view, and getResults runs mapResults before returning the parent's results.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * Used to map ComponentImpls to SummaryComponent objects
 */
class SummaryComponentProcessor extends BeanProcessor {

    //============================
    // Constructors
    //============================

    SummaryComponentProcessor(Table t, boolean isSingleResult) {
        super(t, isSingleResult);
    }

    private SummaryComponentProcessor() {}


    //============================
    // Public API
    //============================

    public Vector getResults() throws PersistenceManagerException {
        // The mapping runs on each call before the parent's results are returned.
        mapResults();

        return super.getResults();
    }


    //============================
    // ResultProcessor implementation
    //============================

    protected Object mapObject(Object obj) {
        return ((ComponentImpl) obj).getSummaryView();
    }
}
