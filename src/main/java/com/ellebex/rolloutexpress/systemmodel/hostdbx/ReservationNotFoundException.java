package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * Thrown by manager methods when a requested {@link Reservation} can't be
 * found.
 *
 */

public class ReservationNotFoundException extends HostDBException {

    ///// CONSTRUCTORS /////
    protected ReservationNotFoundException() {
    }

    /**
     * The message is passed unchanged to the HostDBException constructor.
     */
    protected ReservationNotFoundException(ROXMessage msg) {
        super(msg);
    }
}
