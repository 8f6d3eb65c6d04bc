package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;

/**
 * This class represents an ID which is unique for every
 * lifetime of this server instance.
 *
 */
public class ServerBootID
    extends ObjectID {

    private ServerBootID () {
    }
    
    private ServerBootID (String inID) {
        super (inID);
    }
    
    /**
     * The cast relies on the factory below, whose newInstance only creates ServerBootID.
     */
    public static ServerBootID generateServerBootID () {
        return (ServerBootID)FACTORY.generateObjectID ();
    }
    
        /** Factory instance used to create Server Boot ids.
         */
    private static final ServerBootIDFactory FACTORY =
        new ServerBootIDFactory ();

    private static class ServerBootIDFactory
        extends ObjectIDFactory
    {
        protected ObjectID newInstance (String inID) {
            return new ServerBootID (inID);
        }
    }
}
