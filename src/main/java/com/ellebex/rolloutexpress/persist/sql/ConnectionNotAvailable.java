/*
 * Signals that the pool could not supply a connection; it can be built from a message, a message
 * with a nested exception, or just a cause.
 */
package com.ellebex.rolloutexpress.persist.sql;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

public class ConnectionNotAvailable extends PersistenceManagerException {
    public ConnectionNotAvailable(ROXMessage msg) {
        super(msg);
    }

    public ConnectionNotAvailable(ROXMessage msg, Exception nested) {
        super(msg, nested);
    }

    public ConnectionNotAvailable(Throwable t) {
        super(t);
    }

    public ConnectionNotAvailable(Exception e) {
        super(e);
    }

    /**
     * Private, so callers must pass a message or a cause.
     */
    private ConnectionNotAvailable() {

    }

}
