/*
 * Lists the two statuses a snapshot can have, CREATED and INSTALLED, as named constants. Each
 * constant registers itself with FACTORY through the superclass constructor. FACTORY then finds it
 * by its string or its int value, or lists all values. A lookup that matches no value throws
 * NoSuchEnumException.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

public class SnapshotStatus extends com.ellebex.util.enum_.Enum
{
    
    public static class Factory extends EnumFactory {
    
        private Factory() {}
        
        public SnapshotStatus get(String value) throws NoSuchEnumException
        {
            return (SnapshotStatus) getEnum(value);
        }
        
        public SnapshotStatus get(int value) throws NoSuchEnumException
        {
            return (SnapshotStatus) getEnum(value);
        }
        
        private final static SnapshotStatus[] EMPTY_ARR = new SnapshotStatus[0];
        
        public SnapshotStatus[] getAll()
        {
            // The empty typed array lets the factory return a SnapshotStatus[] that the cast
            // accepts.
            return (SnapshotStatus[]) getAllEnums(EMPTY_ARR);
        }
    }
    
    /**
     * Must stay declared above the constants: static initializers run in textual order, so moving
     * it below would pass null to each constant's constructor.
     */
    public static final Factory FACTORY = new Factory();
    
    /*
     * Define all values for this enum
     */
    public static final SnapshotStatus CREATED = new SnapshotStatus("created");
    public static final SnapshotStatus INSTALLED = new SnapshotStatus("installed");
    
        
    /*
     * Constructor
     */
    private SnapshotStatus() {}
    /**
     * Private, so CREATED and INSTALLED are the only instances and statuses can be compared by
     * reference.
     */
    private SnapshotStatus(String stringValue)
    {
        super(stringValue, FACTORY);
    }
    
}
