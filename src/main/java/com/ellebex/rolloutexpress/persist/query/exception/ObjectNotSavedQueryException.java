/*
 * Query error that must be built with a message, since the no-argument constructor is private.
 */
package com.ellebex.rolloutexpress.persist.query.exception;

import com.ellebex.rolloutexpress.message.ROXMessage;

public class ObjectNotSavedQueryException extends QueryException {

    public ObjectNotSavedQueryException(ROXMessage inMessage) {
        super(inMessage);
    }

    private ObjectNotSavedQueryException() {

    }

}
