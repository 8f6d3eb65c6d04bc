package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;

/**
 * ServerBootID is the ObjectID of server instances used by the
 * plan executor on a per boot basis.
 */
public class ServerBootID extends ObjectID {

    private ServerBootID() {
        // not used
    }

    private ServerBootID(String inID) {
        super(inID);
    }


    /**
     * Each call yields a new ID. The constructors are private, so this is the only way outside
     * code gets one.
     */
    public static ServerBootID generateServerBootID() {
        return (ServerBootID)FACTORY.generateObjectID();
    }

    private static final ServerBootIDFactory FACTORY = new ServerBootIDFactory();

    private static class ServerBootIDFactory extends ObjectIDFactory {
        protected ObjectID newInstance(String inID) {
            return new ServerBootID(inID);
        }
    }

}
