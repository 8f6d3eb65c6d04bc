package com.sun.n1.sps.model.component;

import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;
import com.sun.n1.util.enum_.NoSuchEnumException;

/**
 * Declared modifier of a component or local variable: NONE, ABSTRACT or FINAL, looked up by these
 * upper-case strings.
 */
public class Modifier extends EnumImpl {
    /**
     * This is the factory for this class. This allows instances of this class
     * to be obtained using the common constant integer or lookup String.
     */
    public static class Factory extends EnumFactoryImpl {
        // prevent external instantiation, we want to instantiate the factory
        private Factory() {
        }

        /** Obtains an instance of this class using its constant string value */
        public Modifier get(String value) throws NoSuchEnumException {
            return (Modifier) getEnum(value);
        }

        /** Obtains an instance of this class using its constant integer value */
        public Modifier get(int value) throws NoSuchEnumException {
            return (Modifier) getEnum(value);
        }

        /**
         * Zero-length template passed to getAllEnums; the cast in getAll needs the returned array
         * to have the runtime type Modifier[].
         */
        private static final Modifier[] EMPTY_ARR = new Modifier[0];

        /**
         * Returns an array of all instances of this class for iterating through these.
         */
        public Modifier[] getAll() {
            return (Modifier[]) getAllEnums(EMPTY_ARR);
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
    private Modifier() {
    }

    /** Creates a value registered with the factory. */
    private Modifier(String stringValue) {
        // Registers the value with FACTORY. FACTORY must stay declared above the constants, or it
        // would still be null while they are built.
        super(stringValue, FACTORY);
    }

    /**
     * Lookup codes here are upper case, unlike the lower-case codes of Visibility and
     * NamedBlockType.
     */
    public static final Modifier NONE = new Modifier("NONE");

    public static final Modifier ABSTRACT = new Modifier("ABSTRACT");

    public static final Modifier FINAL = new Modifier("FINAL");
}
