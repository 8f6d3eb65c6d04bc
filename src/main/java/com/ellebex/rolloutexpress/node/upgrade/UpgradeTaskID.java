/*
 * Identifies an upgrade task. New IDs come from a factory that builds each instance from its ID
 * string.
 */
package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;

/**
 * ID of an upgrade task in execution
 *
 */
public class UpgradeTaskID extends ObjectID
{

    /**
     * Constructs from an ID string
     */
    public UpgradeTaskID(String id) {
        super(id);
    }

    /**
     * Delegates to the factory, whose newInstance wraps the generated string in an UpgradeTaskID.
     */
    static UpgradeTaskID generateID() {
        return (UpgradeTaskID) ID_FACTORY.generateObjectID();
    }

    private UpgradeTaskID() {
    }

    static IDFactory ID_FACTORY = new IDFactory();

    static class IDFactory extends ObjectIDFactory
    {
        protected ObjectID newInstance(String inID) {
            return new UpgradeTaskID(inID);
        }
    }
}
