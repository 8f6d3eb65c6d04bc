package com.sun.n1.sps.componentdb;

import com.sun.n1.util.enum_.EnumFactory;
import com.sun.n1.util.enum_.NoSuchEnumException;

/**
 * Represents the mode in which a component is installed.
 *
 */
public interface InstallMode extends com.sun.n1.util.enum_.Enum {
    /**
     * Installed as a top level component
     */
    public static final InstallMode TOPLEVEL = com.ellebex.rolloutexpress.systemmodel.componentdb.InstallMode.TOPLEVEL;
    /**
     * Nested within another component
     */
    public static final InstallMode NESTED = com.ellebex.rolloutexpress.systemmodel.componentdb.InstallMode.NESTED;

    /**
     * This is the factory interface.  This allows value objects to be obtained
     * using various keys.
     */
    public static interface Factory extends EnumFactory {
        /** Obtains a value object using an integer constant */
        public InstallMode get(int value) throws NoSuchEnumException;

        /** Obtains a value object using a string lookup code */
        public InstallMode get(String value) throws NoSuchEnumException;

        /**
         * Returns every install mode known to the factory, for iteration.
         */
        public InstallMode[] getAll();
    }

    /**
     * The factory and both constants are bound to the systemmodel InstallMode class; this
     * interface only re-exports them, so changes to values belong there.
     */
    public static final Factory FACTORY = com.ellebex.rolloutexpress.systemmodel.componentdb.InstallMode.FACTORY;
}
