package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.Messages;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * Exception thrown to signal that a requested order does not exist.
 */
public class NoSuchOrderException
    extends PersistenceManagerException
    implements Messages
{
    public NoSuchOrderException(String orderName) {
        // The order name becomes the message argument.
        super(new ROXMessage("pm.NO_SUCH_ORDER_FOUND", new String[] {orderName}));
    }

    /**
     * Private so every instance carries the name of the missing order.
     */
    private NoSuchOrderException() {
        // prevent from being used.
    }
}
