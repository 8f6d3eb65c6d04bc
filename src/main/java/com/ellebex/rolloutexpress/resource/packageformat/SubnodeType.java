package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * Enumeration of the possible resource subnode types.
 */
public class SubnodeType
extends com.ellebex.util.enum_.Enum {

    /**
     * The single instance of the factory class for this enum.
     */
    public static final Factory FACTORY = new Factory();

    /**
     * The subnode type of a file node.
     */
    public static final SubnodeType FILE =
        new SubnodeType("file");

    /**
     * The subnode type of a directory node.
     */
    public static final SubnodeType DIRECTORY =
        new SubnodeType("directory");

    /**
     * The subnode type of a symbolic link node.
     */
    public static final SubnodeType SYMLINK =
        new SubnodeType("symlink");

    /**
     * Instantiates an instance of this class.
     */
    private SubnodeType(String stringValue) {
        // Registering with FACTORY relies on FACTORY being initialised first. Static fields
        // initialise in declaration order, so it must stay declared above the constants.
        super(stringValue, FACTORY);
    }

    private SubnodeType() {
    }

    /**
     * The factory class.
     */
    public static class Factory
    extends EnumFactory {

        private Factory() {}

        public SubnodeType get(String value)
        throws NoSuchEnumException {
            return (SubnodeType) getEnum(value);
        }

        public SubnodeType get(int value)
        throws NoSuchEnumException {
            return (SubnodeType) getEnum(value);
        }

        private static final SubnodeType[] EMPTY_ARR =
            new SubnodeType[0];

        public SubnodeType[] getAll() {
            // The cast succeeds only if getAllEnums returns an array of this element type, which
            // the typed empty array is passed for.
            return (SubnodeType[]) getAllEnums(EMPTY_ARR);
        }
    }

}
