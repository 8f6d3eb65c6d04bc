/*
 * A bean processor that replaces each result object with the complete view of the AppInstanceImpl
 * it receives.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

class CompleteAppInstanceProcessor extends BeanProcessor {

    CompleteAppInstanceProcessor(Table t, boolean isSingleResult) {
        super(t, isSingleResult);
    }

    private CompleteAppInstanceProcessor() {
    }

    public Vector getResults()
        throws PersistenceManagerException {
        // Maps the results first, so the vector returned by the base class holds the complete
        // views.
        mapResults();
        return super.getResults();
    }

    protected Object mapObject(Object obj)
        throws PersistenceManagerException {
        // An object that is not an AppInstanceImpl throws ClassCastException here.
        return ((AppInstanceImpl)obj).getCompleteView();
    }
}
