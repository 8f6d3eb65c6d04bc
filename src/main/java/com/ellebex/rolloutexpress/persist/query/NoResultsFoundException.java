package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.Messages;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;

/**
 * Exception thrown when a client API method can not find a match for its
 * criteria.  Comparable exceptions should also be thrown when the underlying
 * DB factors change in such a way that the results should be comparable to
 * this circumstance, even if no known public API methods can cause this in
 * their normal course of use.
 */
public class NoResultsFoundException
    extends QueryException
    implements Messages
{
    public NoResultsFoundException() {
        // Uses the generic "pm.NO_RESULTS_FOUND" message. Use the other constructor when the
        // caller can say what was missing.
        this(new ROXMessage("pm.NO_RESULTS_FOUND"));
    }

    public NoResultsFoundException(ROXMessage inMessage) {
        super(inMessage);
    }
}
