package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * Drive the resultset, producing a vector of SessionVarDescriptors on the server.
 */
class SessionVarDescriptorProcessor extends BeanProcessor {
        
    /**
     * Constructor. We need to know if {@link SessionVarDescriptor}
     * or {@link SummarySessionVarDescriptor} objects are returned. 
     */
    SessionVarDescriptorProcessor(Table table, 
                                  boolean isSingleResult,
                                  boolean inIsSummary) {
        // isSingleResult is passed unchanged to BeanProcessor. Only the summary flag is kept here.
        super(table, isSingleResult);
        mIsSummary = inIsSummary;
    }


    /*-------------------------------------------------------------------------
     * Public Methods
     *-----------------------------------------------------------------------*/

    /**
     * Wrapper for super.getResults() -- maps the objects of the
     * resultset before passing them to users of this class.
     */
    public Vector getResults() throws PersistenceManagerException {
        // Mapping must run before super.getResults(). Otherwise callers would receive raw
        // SessionVarDescriptorImpl beans instead of the external views.
        mapResults();
        return super.getResults();
    }

    /*-------------------------------------------------------------------------
     * Protected Member Functions
     *-----------------------------------------------------------------------*/
    /**
     * Map the internal object (a {@link SessionVarDescriptorImpl}) to an
     * external view (a {@link SessionVarDescriptor} or a 
     * {@link SummarySessionVarDescriptor}).
     * @param  obj  the object to be mapped
     * @return an external view of the internal object
     */
    protected Object mapObject(Object obj) throws PersistenceManagerException {
        // the summary flag decides which view to return
        if (mIsSummary) { 
            // Summary views are cached on the bean, so the same bean always yields the same
            // summary object.
            return ((SessionVarDescriptorImpl) obj).getSummaryView();
        } else {
            // The full view is a new SessionVarDescriptor on every call.
            return new SessionVarDescriptor((SessionVarDescriptorImpl) obj);
        }
    }


    /*-------------------------------------------------------------------------
     * Members
     *-----------------------------------------------------------------------*/
    /**
     * Flag used to determine if we should use the summary view of the 
     * objects found (if true) or the full view
     */
    private boolean mIsSummary;
}
