package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;

/**
 * Persistent or non-persistent identifier that's guaranteed
 * (well, *almost* guaranteed) to be unique.
 */
public class BootID extends ObjectID implements RPCSerializable {

    /**
     * Construct an empty ObjectID object -- necessary for reflection instantiation
     * and (for persistent objects) database field mapping.
     */
    private BootID() {
    }


    /**
     * Used primarily for database retrieval of an existing ObjectID.
     */
    public BootID(String inID) {
        super(inID);
    }

    public static BootID generateBootID() {
        // The cast relies on IDFactory.newInstance creating BootID objects.
        return (BootID) idFactory.generateObjectID();
    }

    /**
     * Static fields are set at class initialisation, before generateBootID can run, so the
     * declaration order here does not matter.
     */
    private static IDFactory idFactory = new IDFactory();


    public static class IDFactory extends ObjectIDFactory {
        protected ObjectID newInstance(String inID) {
            return new BootID(inID);
        }
    }
}
