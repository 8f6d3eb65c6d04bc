/*
 * Extends NoResultsFoundException rather than QueryException, so handlers for empty results catch
 * it; callers must supply a message.
 */
package com.ellebex.rolloutexpress.persist.query.exception;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;

public class ObjectNotRetrievedQueryException extends NoResultsFoundException {


    public ObjectNotRetrievedQueryException(ROXMessage roxMessage) {
        super(roxMessage);
    }

    private ObjectNotRetrievedQueryException() {

    }



}
