package com.ellebex.rolloutexpress.executor.target;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * Types of hosts associated with logical host entries.
 *
 */
public class TargetType extends com.ellebex.util.enum_.Enum {

    //
    // Static Factory
    //

    public static final Factory FACTORY = new Factory();


    //
    // Base Enum Types
    //

    /** The initial host used to define the target. */
    public static final TargetType INITIAL = new TargetType("INITIAL");
    /** The current target to which the target is resolved to/would execute. */
    public static final TargetType CURRENT = new TargetType("CURRENT");
    /** The physical target on which the target will execute. */
    public static final TargetType PHYSICAL = new TargetType("PHYSICAL");

    //
    // Constructors
    //

    /**
     * Private default constructor.
     */
    private TargetType() { }

    /**
     * Each constant registers with FACTORY under its string. FACTORY is declared first, so it
     * exists when the constants are built.
     */
    private TargetType(String stringValue) {
        super(stringValue, FACTORY);
    }


    //
    // Inner Types
    //

    public static class Factory extends EnumFactory {
        /**
         * Private, so FACTORY stays the only instance.
         */
        private Factory() {
            /* no instantiation outside of this Enum. */
        }

        public TargetType get(String enumKey) throws NoSuchEnumException {
            return (TargetType) getEnum(enumKey);
        }

        /**
         * Looks up a value by its stored SQL value. Unknown values throw NoSuchEnumException.
         */
        public TargetType get(int sqlValue) throws NoSuchEnumException {
            return (TargetType) getEnum(sqlValue);
        }

        private static final TargetType[] EMPTY_ARR = new TargetType[0];
        public TargetType[] getAll() {
            return (TargetType[]) getAllEnums(EMPTY_ARR);
        }
    }


}
