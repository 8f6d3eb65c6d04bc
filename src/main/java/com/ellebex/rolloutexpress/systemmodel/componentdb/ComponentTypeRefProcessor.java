package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * Subclass of the BeanProcessor class that maps each ComponentTypeRefImpl
 * result to its ComponentTypeRef view.
 */

class ComponentTypeRefProcessor extends BeanProcessor {

    private boolean mCreateReadOnlyView;

    /**
     * This constructor only exists because the framework requires it.  We must
     * not create instances of this class except through the general purpose
     * constructor below.
     */
    private ComponentTypeRefProcessor() {
        // do nothing
    }


    /**
     * Creates a processor for the given table; createReadOnlyView controls
     * whether the resulting views are read-only.
     */
    ComponentTypeRefProcessor(Table inTable, boolean inIsSingleResult, boolean createReadOnlyView) {
        super (inTable, inIsSingleResult);
        mCreateReadOnlyView = createReadOnlyView;
    }

    public Vector getResults () throws PersistenceManagerException {
        mapResults();
        return super.getResults();        
    }

    protected Object mapObject (Object inObject)
        throws PersistenceManagerException {
        return ((ComponentTypeRefImpl) inObject).getCompleteViewMS(mCreateReadOnlyView);
    }
}
