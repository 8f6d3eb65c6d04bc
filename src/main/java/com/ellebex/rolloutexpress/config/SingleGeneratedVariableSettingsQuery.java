package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * This class is used to generate queries which can be processed by
 * the persistence manager in order to retrieve a single instance of
 * {@link GeneratedVariableSettings}.
 * The queries that are produced by using this class match a single row,
 * as they select against the primary key.
 */
public class SingleGeneratedVariableSettingsQuery extends SingleObjectQueryImpl {


    //=========================================================================
    // Members
    //=========================================================================
    private static final PersistentVariableSettingsTable TABLE =
        new PersistentVariableSettingsTable("PVSt");

    //=========================================================================
    // Constructor Methods
    //=========================================================================
    /**
     * Create a new query to be used with the Persistence Framework for
     * processing.
     */
    SingleGeneratedVariableSettingsQuery(GeneratedVariableSettingsID ID) {
        // Selects by primary key through the shared TABLE, so at most one row can match.
        super(TABLE, ID);
    }

    /**
     * Create a new query to be used with the Persistence Framework for
     * processing.
     */
    private SingleGeneratedVariableSettingsQuery(ConditionalExpression exp) {
        super(TABLE, exp);
    }

    //=========================================================================
    // Other Methods
    //=========================================================================

    /**
     * Executes the query through the persistence framework and returns the
     * {@link GeneratedVariableSettings} associated with this query.
     *
     * @return  The GeneratedVariableSettings matching this query.
     */
    public GeneratedVariableSettings select()
        throws RPCException, PersistenceManagerException
    {
        // The cast relies on TABLE yielding PersistentVariableSettings beans. The bean is wrapped
        // before it is returned.
        return new GeneratedVariableSettings((PersistentVariableSettings)selectBean());
    }
}
