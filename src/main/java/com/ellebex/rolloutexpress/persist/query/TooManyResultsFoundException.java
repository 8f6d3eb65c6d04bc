package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.Messages;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;

/**
 * Exception thrown when more than one result is returned by a query.
 */
public class TooManyResultsFoundException extends QueryException implements Messages
{
    public TooManyResultsFoundException()
    {
        // Generic message with no arguments.
        this (new ROXMessage("pm.TOO_MANY_RESULTS_FOUND"));
    }

    /**
     * For callers that supply a message naming the object.
     */
    public TooManyResultsFoundException(ROXMessage inMessage)
    {
        super(inMessage);
    }
}
