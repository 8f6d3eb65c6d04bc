/*
 * Query error that always carries the fixed message key pm.qe.NO_TRANSACTION and takes no
 * arguments.
 */
package com.ellebex.rolloutexpress.persist.query.exception;

import com.ellebex.rolloutexpress.message.ROXMessage;

public class NoTransactionContextQueryException extends QueryException {

    public NoTransactionContextQueryException() {
        super(new ROXMessage("pm.qe.NO_TRANSACTION"));
    }
}
