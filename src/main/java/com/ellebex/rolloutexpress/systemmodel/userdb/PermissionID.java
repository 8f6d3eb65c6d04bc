package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.ObjectID;

/**
 * Provides a unique object ID for a permission.
 */
public class PermissionID
        extends ObjectID
{
    // Never allow default construction.
    private PermissionID()
    {}

    /**
     * Construct from a string representation of the permission ID.
     */
    public PermissionID(String ID)
    {
        // Wraps an ID already in string form; new IDs come from generatePermissionID.
        super(ID);
    }


    //////////////////////////
    // ID Generation
    //////////////////////////

    private static final PersistentPermissionData.IDFactory ID_FACTORY =
        new PersistentPermissionData.IDFactory();
        
    /**
     * Create a new, unique ID
     */
    public static PermissionID generatePermissionID()
    {
        // All IDs come from one shared factory, so each call gives a new, unique ID.
        return ID_FACTORY.generatePermissionID();
    }
}
