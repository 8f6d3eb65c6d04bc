/*
 * Defines four access levels as enum constants registered with one factory, which can look them up
 * by string or by integer and list them all. Comparison uses the integer values that the base enum
 * assigns.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

public class AccessMode extends com.ellebex.util.enum_.Enum {
    /**
     * Declared before the constants so it exists when each constructor registers with it.
     */
    public static final Factory FACTORY = new Factory();

    public static final AccessMode PUBLIC = new AccessMode("PUBLIC");
    public static final AccessMode PROTECTED = new AccessMode("PROTECTED");
    public static final AccessMode PATH = new AccessMode("PATH");
    public static final AccessMode PRIVATE = new AccessMode("PRIVATE");

    public boolean isMoreRestrictiveThan(AccessMode other)
    {
        // A higher integer value counts as more restrictive; equal modes give false.
        return (this.toInt() > other.toInt());
    }

    private AccessMode() {}

    private AccessMode(String stringValue) {
        super(stringValue, FACTORY);
    }

    public static class Factory extends EnumFactory {

        private  Factory() {}

        public AccessMode get(String stringValue) 
            throws NoSuchEnumException
        {
            return (AccessMode) getEnum(stringValue);
        }

        public AccessMode get(int intValue) 
            throws NoSuchEnumException
        {

            return (AccessMode) getEnum(intValue);
        }

        private static final AccessMode[] EMPTY_ARR = new AccessMode[0];
        public AccessMode[] getAll() {
            return (AccessMode[]) getAllEnums(EMPTY_ARR);
        }
    }

}
