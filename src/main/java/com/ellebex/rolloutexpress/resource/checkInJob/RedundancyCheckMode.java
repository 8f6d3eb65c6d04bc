/*
 * Defines a closed set of redundancy check modes as singleton instances. Each mode registers with
 * the shared FACTORY under its string name through the superclass constructor. The Factory finds a
 * mode by string or int value, or returns every mode.
 */
package com.ellebex.rolloutexpress.resource.checkInJob;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

public class RedundancyCheckMode
    extends com.ellebex.util.enum_.Enum {


    /**
     * Must stay above the constants. Static fields start in textual order, and each constant's
     * constructor passes FACTORY to the superclass, which would otherwise receive null.
     */
    public static final Factory FACTORY =  new Factory();

    public static final RedundancyCheckMode NO_REDUNDANCY_CHECK =
        new RedundancyCheckMode("NO_REDUNDANCY_CHECK");

    public static final RedundancyCheckMode DELTA_ONLY =
        new RedundancyCheckMode("DELTA_ONLY");

    /**
     * Just like DELTA_ONLY, except that
     * nothing is done if the contents being
     * checked in are identical to that already
     * in the database.
     */
    public static final RedundancyCheckMode
        DELTA_ONLY_NO_OP_IF_IDENTICAL =
        new RedundancyCheckMode("DELTA_ONLY_NO_OP_IF_IDENTICAL");

    ///////////////////////////////////
    // class impl:
    ///////////////////////////////////

    private RedundancyCheckMode(String stringValue) {
        super(stringValue, FACTORY);
    }


    ///////////////////////////////////
    // no-arg constructor:
    ///////////////////////////////////

    private RedundancyCheckMode() {}


    ///////////////////////////////////
    // FACTORY class:
    ///////////////////////////////////

    public static class Factory extends EnumFactory {

        /**
         * Private, so FACTORY is the only instance.
         */
        private Factory() {}

        public RedundancyCheckMode get(String inStringVal)
            throws NoSuchEnumException {
            // Casts the base lookup, which throws NoSuchEnumException for an unknown value.
            return (RedundancyCheckMode) getEnum(inStringVal);
        }

        public RedundancyCheckMode get(int inIntVal)
            throws NoSuchEnumException {
            return (RedundancyCheckMode) getEnum(inIntVal);
        }

        /**
         * Typed zero-length array handed to getAllEnums, whose result is cast to
         * RedundancyCheckMode[]; one shared copy suffices because it has no elements.
         */
        private static final RedundancyCheckMode[] EMPTY_ARR = new RedundancyCheckMode[0];

        public RedundancyCheckMode[] getAll() {
            return (RedundancyCheckMode[]) getAllEnums(EMPTY_ARR);
        }
    }
}
