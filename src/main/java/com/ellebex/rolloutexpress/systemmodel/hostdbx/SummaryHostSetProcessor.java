/*
 * Result processor that maps HostSetImpl objects to their summary views.
 * SingleHostSetQuery.selectSummaryView builds one over its set table with the single-result flag
 * set.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * SummaryHostSetProcessor class.
 */

class SummaryHostSetProcessor extends BeanProcessor {

    ///// CONSTRUCTORS /////
    SummaryHostSetProcessor(Table t, boolean isSingleResult) {
        super(t, isSingleResult);
    }

    private SummaryHostSetProcessor() {
    }
    
    /**
     * {@inheritDoc}
     */
    public Vector getResults() throws PersistenceManagerException {
       // Calls mapResults before returning the base class's results.
       mapResults();
       return super.getResults();
    }

    // javadoc inherited
    protected Object mapObject(Object obj) {
        // The cast throws ClassCastException for anything other than a HostSetImpl.
        return ((HostSetImpl) obj).getSummaryView();
    }

}
