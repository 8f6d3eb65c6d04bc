/*
 * Query error that callers must build with a message, because its no-argument constructor is
 * private.
 */
package com.ellebex.rolloutexpress.persist.query.exception;

import com.ellebex.rolloutexpress.message.ROXMessage;

public class ObjectHasNoIDQueryException extends QueryException {


    public ObjectHasNoIDQueryException(ROXMessage inMessage) {
        super(inMessage);
    }

    private ObjectHasNoIDQueryException() {

    }

}
