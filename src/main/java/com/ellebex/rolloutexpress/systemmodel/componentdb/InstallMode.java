package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/** 
 *       Indicates whether a component in the tree is a child component or a
 *       top-level component.
 */
public class InstallMode extends com.ellebex.util.enum_.Enum implements com.sun.n1.sps.componentdb.InstallMode {

    /** Factory class for this enum type. */
    public static final InstallMode.Factory FACTORY = new InstallMode.Factory();

    /** Nested mode */
    public static final InstallMode NESTED = new InstallMode("NESTED");

    /** Top-level mode */
    public static final InstallMode TOPLEVEL = new InstallMode("TOPLEVEL");

    /**
     * No-argument constructor, leaving the name unset; it is private, so only this class can call
     * it.
     */
    private InstallMode() {
    }

    // Can't verify that stringValue is in our enum values since the instances
    // haven't been constructed, so be careful here.
    private InstallMode(String stringValue) {
        // FACTORY is declared above NESTED and TOPLEVEL, so it is already set when they are built;
        // moving it below them would pass null here.
        super(stringValue, FACTORY);
    }

    /**
     * Factory class for InstallMode.
     */
    public static class Factory extends EnumFactory
            implements com.sun.n1.sps.componentdb.InstallMode.Factory {

        /**
         * Private, so FACTORY is the only instance.
         */
        private Factory() {
        }

        public com.sun.n1.sps.componentdb.InstallMode get(String value) throws NoSuchEnumException {
            return (InstallMode) getEnum(value);
        }

        public com.sun.n1.sps.componentdb.InstallMode get(int value) throws NoSuchEnumException {
            return (InstallMode) getEnum(value);
        }

        // Typed empty array so the result of getAllEnums can be cast to InstallMode[].
        private static final InstallMode[] EMPTY_ARR = new InstallMode[0];

        public com.sun.n1.sps.componentdb.InstallMode[] getAll() {
            // The array passed in is typed, so the result can be cast to InstallMode[].
            return (InstallMode[]) getAllEnums(EMPTY_ARR);
        }
    }
}
