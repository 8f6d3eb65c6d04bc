package com.ellebex.rolloutexpress.ui.net.converters;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * Caused when a command line argument is not conforming to the proper format for one
 * of the net configuration commands - used by String2RoxAddress.
 */
public class CorruptData extends EllebexException {

    /**
     * Raised with a message built from the rejected input string.
     */
    public CorruptData(ROXMessage inMessage) {
        super(inMessage);
    }

    /**
     * Keeps the cause, such as the NumberFormatException from parsing a port.
     */
    public CorruptData(ROXMessage inMessage, Throwable nested) {
        super(inMessage, nested);
    }
}
