/*
 * Query error built only from a caller-supplied message; the private no-argument constructor keeps
 * it from being created without one.
 */
package com.ellebex.rolloutexpress.persist.query.exception;

import com.ellebex.rolloutexpress.message.ROXMessage;

public class ObjectNotDeletedQueryException extends QueryException {

    public ObjectNotDeletedQueryException(ROXMessage roxMessage) {
        super(roxMessage);
    }

    private ObjectNotDeletedQueryException() {

    }

}
