package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;

/**
 * Identifier of a host reservation.
 *
 *
 */
public class HostReservationID extends ObjectID {


    /**
     * Shared factory used by generateID.
     */
    private static final IDFactory ID_FACTORY = new IDFactory();

    /**
     * Factory creating <code>HostReservationID</code> instances.
     */
    public static class IDFactory extends ObjectIDFactory {
        protected ObjectID newInstance(String inID) {
            // The factory must build this subclass so that the cast in generateID holds.
            return new HostReservationID(inID);
        }
    }

    /**
     * Construct a new <code>HostReservationID</code> from its
     * serialized form.
     *
     * @param inID the serialized ID string.
     */
    public HostReservationID(String inID) {
        super(inID);
    }

    /**
     * Hidden default constructor.
     */
    private HostReservationID() {
    }

    /**
     ***************************************************************
     * Generate a new <code>HostReservationID</code>.
     *
     * @return A <code>HostReservationID</code> object.
     **************************************************************
     */
    public static HostReservationID generateID() {
        // The cast assumes ID_FACTORY yields HostReservationID instances, which its newInstance
        // override provides.
        return (HostReservationID)ID_FACTORY.generateObjectID();

    }
}
