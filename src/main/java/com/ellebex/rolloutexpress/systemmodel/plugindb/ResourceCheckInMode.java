/*
 * An enum type with two constants, ADD_TO and REPLACE, that pairs each name kept with a plugin
 * with the matching CheckInMode used by check-in jobs. The nested Factory looks constants up by
 * name or by ID and lists them all, and getCheckInMode maps a stored value back to the check-in
 * side within this package.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.resource.checkInJob.CheckInMode;
import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;
import com.sun.n1.util.RPCSerializable;

/**
 * The plugin persistence version of a {@link
 * com.ellebex.rolloutexpress.resource.checkInJob.CheckInMode}.
 */
public class ResourceCheckInMode extends com.ellebex.util.enum_.Enum
    implements RPCSerializable {

    // the associated CheckInMode object
    private CheckInMode   mCheckInMode;

    //
    //  Enum Factory class
    //
    public static class Factory extends EnumFactory {
        /**
         * A zero-length array of this type; the cast in getAll only succeeds if the returned
         * array's runtime type is ResourceCheckInMode[].
         */
        private static final ResourceCheckInMode[] EMPTY_ARR = {};

        private Factory() { super(2); }
        public ResourceCheckInMode get(String name)
            throws NoSuchEnumException {
            // Declared to throw NoSuchEnumException when no constant matches; the cast is sound
            // because FACTORY is passed only from this class's constructor.
            return (ResourceCheckInMode)getEnum(name);
        }
        public ResourceCheckInMode get(int ID)
            throws NoSuchEnumException {
            return (ResourceCheckInMode)getEnum(ID);
        }
        public ResourceCheckInMode[] getAll() {
            return (ResourceCheckInMode[])getAllEnums(EMPTY_ARR);
        }
    }

    //
    //  Factory singleton
    //
    public static final Factory FACTORY = new Factory();

    //
    //  Enumerations :
    //
    public static final ResourceCheckInMode ADD_TO
        = new ResourceCheckInMode("ADD_TO", CheckInMode.ADD_TO);
    public static final ResourceCheckInMode REPLACE
        = new ResourceCheckInMode("REPLACE", CheckInMode.REPLACE);


    // constructors should be private
    private ResourceCheckInMode(String name, CheckInMode checkInMode) {
        // FACTORY is declared above ADD_TO and REPLACE, so it is already set when they are built.
        super( name, FACTORY );
        // Each constant keeps the CheckInMode it stands for, which getCheckInMode later returns.
        setCheckInMode(checkInMode);
    }

    // should always be set
    private ResourceCheckInMode() {}


    /////////////////////////////////////////////////////////////
    // Set method
    /////////////////////////////////////////////////////////////

    private void setCheckInMode(CheckInMode checkInMode) {
        mCheckInMode = checkInMode;
    }

    /////////////////////////////////////////////////////////////
    // Get method
    /////////////////////////////////////////////////////////////

    CheckInMode getCheckInMode() {
        return mCheckInMode;
    }
}
