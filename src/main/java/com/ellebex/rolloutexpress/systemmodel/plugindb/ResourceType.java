/*
 * An enum type with two constants, FILE and DIRECTORY, that pairs each name kept with a plugin
 * with the resource type name read from RsrcInfo when the class loads. The nested Factory looks
 * constants up by name or by ID and lists them all, and getTypeName gives code in this package the
 * resource type string that a stored value stands for.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;
import com.sun.n1.util.RPCSerializable;

/**
 * The plugin persistence version of a resource type name.
 */
public class ResourceType extends com.ellebex.util.enum_.Enum
    implements RPCSerializable {

    // the string representation of the resource type.
    private String   mTypeName;

    //
    //  Enum Factory class
    //
    public static class Factory extends EnumFactory {
        /**
         * A zero-length array of this type; the cast in getAll only succeeds if the returned
         * array's runtime type is ResourceType[].
         */
        private static final ResourceType[] EMPTY_ARR = {};

        private Factory() { super(2); }
        public ResourceType get(String name)
            throws NoSuchEnumException {
            // Declared to throw NoSuchEnumException when no constant matches the name.
            return (ResourceType)getEnum(name);
        }
        public ResourceType get(int ID)
            throws NoSuchEnumException {
            return (ResourceType)getEnum(ID);
        }
        public ResourceType[] getAll() {
            return (ResourceType[])getAllEnums(EMPTY_ARR);
        }
    }

    //
    //  Factory singleton
    //
    public static final Factory FACTORY = new Factory();

    //
    //  Enumerations :
    //
    public static final ResourceType FILE_TYPE
        = new ResourceType("FILE", RsrcInfo.getFileTypeName());
    public static final ResourceType DIRECTORY_TYPE
        = new ResourceType("DIRECTORY", RsrcInfo.getDirTypeName());

    // constructors should be private
    private ResourceType(String name, String typeName) {
        // FACTORY is declared above FILE_TYPE and DIRECTORY_TYPE, so it is already set when they
        // are built.
        super( name, FACTORY );
        // Holds the string from RsrcInfo, which can differ from the constant's own name passed to
        // super.
        setTypeName(typeName);
    }

    // should always be set.
    private ResourceType() {}


    /////////////////////////////////////////////////////////////
    // Set method
    /////////////////////////////////////////////////////////////

    private void setTypeName(String typeName) {
        mTypeName = typeName;
    }

    /////////////////////////////////////////////////////////////
    // Get method
    /////////////////////////////////////////////////////////////

    String getTypeName() {
        return mTypeName;
    }
}
