package com.sun.n1.sps.model.component;

import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;
import com.sun.n1.util.enum_.NoSuchEnumException;

/**
 * Kinds of named block in a component: install, uninstall and control.
 */
public class NamedBlockType extends EnumImpl {
    /**
     * This is the factory for this class. This allows instances of this class
     * to be obtained using the common constant integer or lookup String.
     */
    public static class Factory extends EnumFactoryImpl {
        // prevent external instantiation, we want to instantiate the factory
        private Factory() {
        }

        /** Obtains an instance of this class using its constant string value */
        public NamedBlockType get(String value) throws NoSuchEnumException {
            return (NamedBlockType) getEnum(value);
        }

        /** Obtains an instance of this class using its constant integer value */
        public NamedBlockType get(int value) throws NoSuchEnumException {
            return (NamedBlockType) getEnum(value);
        }

        /**
         * Zero-length template passed to getAllEnums; the cast in getAll needs the returned array
         * to have the runtime type NamedBlockType[].
         */
        private static final NamedBlockType[] EMPTY_ARR = new NamedBlockType[0];

        /**
         * Returns an array of all instances of this class for iterating through these.
         */
        public NamedBlockType[] getAll() {
            return (NamedBlockType[]) getAllEnums(EMPTY_ARR);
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
    private NamedBlockType() {
    }

    /** Creates a value registered with the factory. */
    private NamedBlockType(String stringValue) {
        // Registers the value with FACTORY. FACTORY must stay declared above the constants, or it
        // would still be null while they are built.
        super(stringValue, FACTORY);
    }

    public static final NamedBlockType INSTALL   = new NamedBlockType("install");
    public static final NamedBlockType UNINSTALL = new NamedBlockType("uninstall");
    /**
     * CONTROL is registered under the string "call", not "control", so string lookups must use
     * "call".
     */
    public static final NamedBlockType CONTROL = new NamedBlockType("call");
}
