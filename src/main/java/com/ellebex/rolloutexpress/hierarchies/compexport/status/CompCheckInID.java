/*
 * Identifies a component check-in by a string ID, usable over RPC; generateCompCheckInID draws a
 * new ID from one shared private factory, whose newInstance wraps each ID string in a
 * CompCheckInID, matching the cast that generateCompCheckInID applies.
 */
package com.ellebex.rolloutexpress.hierarchies.compexport.status;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;

/**
 * CompCheckInID.java
 *
 * Provides a unique identification of an component check-in operation
 */
public class CompCheckInID extends ObjectID implements RPCSerializable {

    private CompCheckInID() {}

    public CompCheckInID(String sID) {
        super(sID);
    }

    public static CompCheckInID generateCompCheckInID() {
        return (CompCheckInID) idFactory.generateObjectID();
    }

    private static IDFactory idFactory=new IDFactory();

    private static class IDFactory extends ObjectIDFactory {

        /**
         * Returning this subclass, not a plain ObjectID, keeps the factory's IDs castable to
         * CompCheckInID.
         */
        protected ObjectID newInstance(String inID) {
            return new CompCheckInID(inID);
        }
    }
}
