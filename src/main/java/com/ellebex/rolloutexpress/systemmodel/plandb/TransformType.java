package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * Typed enum of transform kinds; each instance registers itself with FACTORY, which
 * parseSourceElem uses to look up the 'type' attribute.
 */
public class TransformType extends com.ellebex.util.enum_.Enum {

    /**
     * Prevent construction other than through the factory.
     */
    private TransformType() {}

    /**
     * Create a new TransformType with the given String value.
     * The enum will be added to our enumeration factory at this time.
     *
     * @param inValue value of the enum to construct and add.
     */
    private TransformType( String inValue ) {
        // Registration happens in the superclass constructor, so FACTORY must already be set when
        // this runs.
        super( inValue, FACTORY );
    }

    /**
     * An enum factory for constructing instances of TransformType.
     */
    public static class Factory extends EnumFactory {

        /**
         * Prevent construction from outside this enum type.
         */
        private Factory() {}

        /**
         * Get a TransformType for the given String value.
         * If no such value exists, an exception will be thrown.
         *
         * @param inStrValue A String value to lookup.
         * @return The TransformType object for the given lookup value.
         * @throws NoSuchEnumException if the value doesn't exist.
         */
        public TransformType get( String inStrValue )
            throws NoSuchEnumException
        {
            return (TransformType)getEnum( inStrValue );
        }

        /**
         * Get a TransformType for the given ordinal value.
         * If no such value exists, an exception will be thrown.
         *
         * @param inOrdinal The ordinal value to lookup.
         * @return The TransformType object for the given lookup value.
         * @throws NoSuchEnumException if the value doesn't exist.
         */
        public TransformType get( int inOrdinal )
            throws NoSuchEnumException
        {
            return (TransformType)getEnum( inOrdinal );
        }

        private static final TransformType[] EMPTY_ARR = new TransformType[0];

        /**
         * Get all the enumerated types for this enumeration.
         * @return The array of enums.
         */
        public TransformType[] getAll() {
            return (TransformType[])getAllEnums( EMPTY_ARR );
        }

    } // class Factory

    /** The factory with which all enums for this class are registered. */
    public static final Factory FACTORY = new Factory();

    /**
     * Keep these below FACTORY: static fields initialize in textual order, so moving them above
     * would hand a null factory to the superclass.
     */
    public static final TransformType COPY = new TransformType( "COPY" );
    public static final TransformType PERL = new TransformType( "PERL" );
    public static final TransformType XSLT = new TransformType( "XSLT" );

} // class TransformType
