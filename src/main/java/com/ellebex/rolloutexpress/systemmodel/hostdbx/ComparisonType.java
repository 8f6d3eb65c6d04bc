package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * Only EQUALS and CONTAINS exist. AttributeCriteria treats anything other than EQUALS as contains.
 */
public class ComparisonType
    extends com.ellebex.util.enum_.Enum {

    ////
    //  Enum definition


    /**
     *  factory required by the Enum base class to support valueOf()
     *  operations.
     */
    public static final Factory FACTORY = new Factory();

    //
    // public static members: add more enumerated values here:
    //
    /**
     *  Criterion is met if the value is equal to the criterion.
     */
    public static final ComparisonType EQUALS =
        new ComparisonType("equals");

    /**
     * Criterion is met if the value contains the criterion.
     */
    public static final ComparisonType CONTAINS =
        new ComparisonType("contains");

    private ComparisonType() {
    }

    /**
     * FACTORY is declared above the constants, so it is already set when each value registers.
     */
    private ComparisonType(String stringValue) {
        super(stringValue, FACTORY);
    }


    /**
     *  @copybrief Factory
     *
     *  <p>This is the @copylong Factory class which is used to
     *  receive an existing enumerated instance of ComparisonType when
     *  provided with one of the pre-determined String values mentioned
     *  above.  It also allows clients to get all of the values that have
     *  been defined for this EnumFactory.</p>
     *
     */
    public static class Factory extends EnumFactory {

        private Factory() {
        }

        public ComparisonType get(String value)
            throws NoSuchEnumException {
            return (ComparisonType) getEnum(value);
        }

        public ComparisonType get(int value)
            throws NoSuchEnumException {
            return (ComparisonType) getEnum(value);
        }

    	/**
    	 * Typed empty array, so getAllEnums returns a ComparisonType[].
    	 */
    	private static final ComparisonType[] EMPTY_ARR = new ComparisonType[0];

        public ComparisonType[] getAll() {
            return (ComparisonType[]) getAllEnums(EMPTY_ARR);
        }
    }
}
