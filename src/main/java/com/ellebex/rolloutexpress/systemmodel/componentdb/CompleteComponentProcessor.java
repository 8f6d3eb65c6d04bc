package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * A Processor for retrieving complete components from the database.  Each
 * ComponentImpl object loaded from the database is mapped to its complete
 * view, optionally as a read only view.
 *
 */
class CompleteComponentProcessor extends BeanProcessor
{

    /**
     * Constructor for CompleteComponentProcessor.  The flag controls whether
     * the mapped complete views are created read only.
     */
    CompleteComponentProcessor( Table table,
                                boolean isSingleResult,
                                boolean createReadOnlyView )
    {
        super( table, isSingleResult );
        mCreateReadOnlyView = createReadOnlyView;
    }
    
    /**
     * Constructor hidden to force use of the constructor that takes the
     * table and view settings.
     */
    private CompleteComponentProcessor()
    {}

    /**
     * Loads external data for the whole batch in one call, before mapResults runs mapObject over
     * the rows, so each complete view is built after that data is present.
     */
    public Vector getResults()
        throws PersistenceManagerException
    {
        ComponentImpl.loadExternalDataMS( mResults );
        mapResults();
        return super.getResults();
    }
        
    ////////////////////////////////////////////////////////////////////////
    //   Protected methods required by superclass.
    ////////////////////////////////////////////////////////////////////////
    
    /**
     * mapObject(): Request the complete view out of the parameter, which is
     * a ComponentImpl object.
     */
    protected Object mapObject( Object obj )
        throws PersistenceManagerException
    {
        // Every loaded row must be a ComponentImpl; any other object fails here with a
        // ClassCastException.
        ComponentImpl compImpl = (ComponentImpl) obj;

        return compImpl.getCompleteViewMS(mCreateReadOnlyView);
    }
    
    private boolean mCreateReadOnlyView;
}
