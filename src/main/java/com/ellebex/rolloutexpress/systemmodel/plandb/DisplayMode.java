/*
 * Enumerates three display modes, CLEAR, PASSWORD and BOOLEAN, each built with a shared factory
 * that looks modes up by string or int and can list them all.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

public class DisplayMode extends com.ellebex.util.enum_.Enum implements com.sun.n1.util.vars.DisplayMode {
    /**
     * Must be declared before the constants: static fields initialise in textual order, and each
     * constant passes FACTORY to its superclass constructor, which would otherwise receive null.
     */
    public static final Factory FACTORY = new Factory();

    public static final DisplayMode CLEAR    = new DisplayMode("CLEAR");
    public static final DisplayMode PASSWORD = new DisplayMode("PASSWORD");
    public static final DisplayMode BOOLEAN  = new DisplayMode("BOOLEAN");

    private DisplayMode() {}
    
    private DisplayMode(String stringValue) {
        super(stringValue, FACTORY);
    }

    public static class Factory extends EnumFactory implements com.sun.n1.util.vars.DisplayMode.Factory {
        private Factory() {}

        public com.sun.n1.util.vars.DisplayMode get(String value) throws NoSuchEnumException
        {
            return (DisplayMode)getEnum(value);
        }

        public com.sun.n1.util.vars.DisplayMode get(int value) throws NoSuchEnumException
        {
            return (DisplayMode)getEnum(value);
        }

        /**
         * Passed to getAllEnums as the array for the result, which getAll then casts to
         * DisplayMode[].
         */
        private static final DisplayMode[] EMPTY_ARR = new DisplayMode[0];

        public com.sun.n1.util.vars.DisplayMode[] getAll()
        {
            return (DisplayMode[])getAllEnums(EMPTY_ARR);
        }
    }
}
