package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;

/**
 * <code>AppInstanceID</code> encapsulates an ID that uniquely identifies
 * an application instance.
 *
 */
public class AppInstanceID
    extends ObjectID
{

    /**
     * Only for internal use.
     */
    private AppInstanceID() 
    {
        super();
    }

    /**
     * Creates an ID from the given key string.
     */
    public AppInstanceID(String key)
    {
        super(key);
    }

    /**
     * Convenience query method to query for AppInstances that are
     * represented by this ID.
     */
    public SingleAppInstanceQuery getByIDQuery()
    {
        return new SingleAppInstanceQuery(this);
    }

    /**
     * Generate an exclusive ID to identify an AppInstance object.
     * @return the exclusive ID
     */
    public static AppInstanceID generateID()
    {
        // The cast holds because ID_FACTORY builds every ID through IDFactory.newInstance, which
        // always returns an AppInstanceID.
        return (AppInstanceID) ID_FACTORY.generateObjectID();
    }

    /**
     * ID Factory for AppInstanceIDs.
     */
    private static final IDFactory ID_FACTORY = new IDFactory();

    /**
     * Builds new AppInstanceIDs to represent generated IDs.
     */
    public static class IDFactory extends ObjectIDFactory
    {
        protected ObjectID newInstance(String inID)
        {
            // Gives each generated key string the AppInstanceID type that generateID casts to.
            return new AppInstanceID(inID);
        }
    }

}
