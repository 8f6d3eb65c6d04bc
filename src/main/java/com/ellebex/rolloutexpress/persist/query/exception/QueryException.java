package com.ellebex.rolloutexpress.persist.query.exception;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * RolloutExpress Exception for queries.
 *
 */
public class QueryException extends PersistenceManagerException {

    /**
     * Leaves the exception without a message; the subclasses' private no-arg constructors chain to
     * this one.
     */
    public QueryException() {

    }
    /**
     * Constructs a new <code>QueryException</code> with a message.
     *
     * @param   inMessage               The message for this exception.
     */
    public QueryException(ROXMessage inMessage) {
        super(inMessage);
    }

    /**
     * Constructs a new <code>QueryException</code> with a message that wraps
     * a nested exception.
     */
    public QueryException(ROXMessage inMessage, Throwable nestedException, int inWrappingMode) {
        // inWrappingMode is passed through unchanged; its meaning belongs to
        // PersistenceManagerException.
        super(inMessage, nestedException, inWrappingMode);
    }
}
