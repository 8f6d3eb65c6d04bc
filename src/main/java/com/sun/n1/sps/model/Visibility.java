package com.sun.n1.sps.model;

import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;
import com.sun.n1.util.enum_.NoSuchEnumException;

/**
 * Fixed enumeration with two values, registered under the lower-case lookup strings "hidden" and
 * "visible".
 */
public class Visibility extends EnumImpl {

    /**
     * This is the factory for this class. This allows instances of this class
     * to be obtained using the common constant integer or lookup String.
     */
    public static class Factory extends EnumFactoryImpl {
        // prevent external instantiation, we want to instantiate the factory
        private Factory() {
        }

        /** Obtains an instance of this class using its constant string value */
        public Visibility get(String value) throws NoSuchEnumException {
            return (Visibility) getEnum(value);
        }

        /** Obtains an instance of this class using its constant integer value */
        public Visibility get(int value) throws NoSuchEnumException {
            return (Visibility) getEnum(value);
        }

        /**
         * Zero-length template passed to getAllEnums; the cast in getAll needs the returned array
         * to have the runtime type Visibility[].
         */
        private static final Visibility[] EMPTY_ARR = new Visibility[0];

        /**
         * Returns an array of all instances of this class for iterating through these.
         */
        public Visibility[] getAll() {
            return (Visibility[]) getAllEnums(EMPTY_ARR);
        }
    }

    /**
     * This is the Factory for this Enum. Let this object be the factory object.
     * That is, instances of this class are used to obtain other instances of
     * the same class.
     */
    public static final Factory FACTORY = new Factory();

    // ----------------------------- CUSTOM CODE ------------------------------

    /**
     * Private access prevents random clients from making new values.
     */
    private Visibility() {
    }

    /** Creates a value registered with the factory. */
    private Visibility(String stringValue) {
        // Registers the value with FACTORY. FACTORY is declared above HIDDEN and VISIBLE, so it is
        // set before they are built; moving it below them would hand null to the superclass.
        super(stringValue, FACTORY);
    }

    /** A constant to represent hidden, a type of Visibility */
    public static final Visibility HIDDEN = new Visibility("hidden");

    /** A constant to represent visible, a type of Visibility */
    public static final Visibility VISIBLE = new Visibility("visible");
}
