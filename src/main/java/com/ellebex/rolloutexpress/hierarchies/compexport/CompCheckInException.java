/*
 * Defines the checked error raised by the component check-in service. Its one factory builds a
 * message from the ID-not-found key, with the missing ID's text as argument. Subclasses use the
 * protected constructors to wrap a message, a cause, or both.
 */
package com.ellebex.rolloutexpress.hierarchies.compexport;

import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCheckInID;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * Base exception class for ComponentCheckin.
 *
 */

public class CompCheckInException extends CommandException {

    //###########################################################################
    //# Message Constants
    //###########################################################################
    public final static String PACKAGE_PREFIX = "compexport.";
    public final static String MSG_ID_NOT_FOUND = PACKAGE_PREFIX +
        "ID_NOT_FOUND";


    //###########################################################################
    //# Constructors
    //###########################################################################
    private CompCheckInException() { }

    protected CompCheckInException(ROXMessage message) {
        super(message);
    }

    protected CompCheckInException(Throwable e) {
        super(e);
    }

    /**
     * Pairs the message with the cause and passes the superclass prepend wrapping mode.
     */
    protected CompCheckInException(ROXMessage message, Throwable e) {
        super(message, e, WRAPPING_MODE_PREPEND);
    }


    //###########################################################################
    //# Exception Creation Methods
    //###########################################################################
    
    static CompCheckInException idNotFound(CompCheckInID id) {
        // Calls toString on the ID, so a null ID throws NullPointerException here instead of
        // producing this exception.
        ROXMessage msg = new ROXMessage(MSG_ID_NOT_FOUND, id.toString());
        return new CompCheckInException(msg);
    }
    
}
