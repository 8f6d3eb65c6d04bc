/*
 * Result processor that maps HostSearchImpl objects to their summary views.
 * SingleHostSearchQuery.selectSummaryView uses it with the single-result flag set.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

class SummaryHostSearchProcessor extends BeanProcessor {
    SummaryHostSearchProcessor(Table t, boolean isSingleResult) {
        super(t, isSingleResult);
    }

    private SummaryHostSearchProcessor() {
    }

    public Vector getResults() throws PersistenceManagerException {
        // mapResults is invoked before the base class's vector is returned.
        mapResults();
        return super.getResults();
    }

    protected Object mapObject(Object obj) {
        // Input that is not a HostSearchImpl raises ClassCastException.
        return ((HostSearchImpl) obj).getSummaryView();
    }
}
