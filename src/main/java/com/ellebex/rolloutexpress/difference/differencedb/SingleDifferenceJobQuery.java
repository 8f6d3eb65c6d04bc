package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;

/**
 * The query to load an {@link DifferenceJob} by ID.
 */
public class SingleDifferenceJobQuery extends SingleObjectQueryImpl {

    public SingleDifferenceJobQuery(DifferenceJobID ID) {
        super(DifferenceJobTable.DEFAULT, ID);
    }


    /**
     * Select and return the {@link DifferenceJob} specified by this query.
     * @return the DifferenceJob for this query.
     * @exception RPCException if an error occurs communicating with the remote
     * database.
     * @exception PersistenceManagerException if an error occurs
     * communicating with the local database.
     */
    public DifferenceJob select()
        throws RPCException, PersistenceManagerException {

        // The cast of getTable() holds because the constructor always passes
        // DifferenceJobTable.DEFAULT.
        return (DifferenceJob)
           select(new DiffJobProcessor((DifferenceJobTable) getTable(), true));

    }

}
