/*
 * Defines the fixed set of identifiers for the repository path-logic variants as instances of the
 * shared Enum base. Each is registered by its string with FACTORY, which looks them up by string
 * or int and can list them all.
 */
package com.ellebex.rolloutexpress.resource.repopaths;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * Used to identify different implementations of
 * repository path logic.
 */
public class PathLogicIdx extends com.ellebex.util.enum_.Enum
{
    /**
     * Declared ahead of the constants because static fields initialize in order and each
     * constant's constructor passes FACTORY to the superclass; placed after them, it would still
     * be null.
     */
    public static final PathLogicIdx.Factory FACTORY =
        new PathLogicIdx.Factory();

    private PathLogicIdx(final String stringValue)
    {
        super(stringValue, FACTORY);
    }

    private PathLogicIdx()
    {
    }

    public static final PathLogicIdx CLASSIC =
        new PathLogicIdx("CLASSIC");

    public static final PathLogicIdx REDMOND =
        new PathLogicIdx("REDMOND");

    public static final PathLogicIdx SUVA =
        new PathLogicIdx("SUVA");

    /**
     * @see EnumFactory
     */
    public static class Factory extends EnumFactory
    {
        private Factory()
        {
        }

        public PathLogicIdx get(String value)
            throws NoSuchEnumException
        {
            return (PathLogicIdx) getEnum(value);
        }

        public PathLogicIdx get(int value)
            throws NoSuchEnumException
        {
            return (PathLogicIdx) getEnum(value);
        }

        private static final PathLogicIdx[] EMPTY_ARR = new PathLogicIdx[0];

        public PathLogicIdx[] getAll()
        {
            return (PathLogicIdx[]) getAllEnums(EMPTY_ARR);
        }
    }
}
