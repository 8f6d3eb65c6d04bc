/*
 * Session identifier built on ObjectID; new IDs come from one shared static factory whose
 * newInstance maps an ID string back to a SessionID.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;

/**
 * An identifier for a session.
 *
 * @see Session for further element description.
 *
 */
public final class SessionID extends ObjectID {

    private SessionID() {
        super();
    }


    public SessionID(String id) {
        super(id);
    }

    // ID factory methods
    //

    private static class IDFactory extends ObjectIDFactory {
        /**
         * Lets the generic factory produce SessionID rather than plain ObjectID instances from an
         * ID string.
         */
        public ObjectID newInstance(String id) {
            return new SessionID(id);
        }


        public SessionID generateSessionID() {
            return (SessionID)generateObjectID();
        }
    }


    private static final IDFactory ID_FACTORY = new IDFactory();


    public static SessionID generateSessionID() {
        return (ID_FACTORY.generateSessionID());
    }
}
