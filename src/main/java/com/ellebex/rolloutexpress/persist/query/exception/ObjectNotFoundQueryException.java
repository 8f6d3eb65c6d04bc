package com.ellebex.rolloutexpress.persist.query.exception;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;

/**
 * Thrown when a query with results to return cannot find any.
 *
 */
public class ObjectNotFoundQueryException extends NoResultsFoundException {
    /**
     * Sits under NoResultsFoundException, so handlers for that type also catch this one.
     */
    public ObjectNotFoundQueryException(ROXMessage roxMessage) {
        super(roxMessage);
    }

    /**
     * Private, to force callers to supply a message.
     */
    private ObjectNotFoundQueryException() {

    }
}
