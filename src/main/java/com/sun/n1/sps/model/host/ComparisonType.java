package com.sun.n1.sps.model.host;

import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;
import com.sun.n1.util.enum_.NoSuchEnumException;

public class ComparisonType extends EnumImpl {

    /* factory */

    private ComparisonType() {}

    private ComparisonType(String stringValue) {
        super(stringValue, FACTORY);
    }

    /* internals */

    public static class Factory extends EnumFactoryImpl {
        /**
         * Private, so FACTORY stays the only instance of this factory.
         */
        private Factory() {}

        /**
         * Same as getEnum() except that the result is cast to an instance
         * of this class.
         * @see #getEnum
         */
        public ComparisonType get(String stringValue) throws NoSuchEnumException {
            return (ComparisonType)getEnum(stringValue);
        }

        /**
         * Same as getEnum() except that the result is cast to an instance
         * of this class.
         * @see #getEnum
         */
        public ComparisonType get(int intValue) throws NoSuchEnumException {
            return (ComparisonType)getEnum(intValue);
        }

        private final static ComparisonType[] EMPTY_ARR = new ComparisonType[0];
        /**
         * Same as getAllEnums() except that it is cast to an instance of this
         * class.
         * @see #getAllEnums
         */
        public ComparisonType[] getAll() {
            return (ComparisonType[])getAllEnums(EMPTY_ARR);
        }
    }

    /**
     * FACTORY must be initialized before EQUALS and CONTAINS, because their constructor passes it
     * to super. Static fields initialize in textual order.
     */
    public static final Factory FACTORY = new Factory();

    // Instances

    public static final ComparisonType EQUALS   = new ComparisonType("equals");
    /**
     * get(String) takes these string values, so renaming one changes what callers must pass.
     */
    public static final ComparisonType CONTAINS = new ComparisonType("contains");
}
