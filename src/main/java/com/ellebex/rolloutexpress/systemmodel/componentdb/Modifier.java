package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * Declared modifier of a component, member, resource or component ref list. The strings match the
 * API twin com.sun.n1.sps.model.component.Modifier, which the proxy converts by name.
 */
public class Modifier extends com.ellebex.util.enum_.Enum {
    /** Declared before the values because they register with it during static initialisation. */
    public static final Factory FACTORY = new Factory();

    public static final Modifier NONE = new Modifier("NONE");
    public static final Modifier ABSTRACT = new Modifier("ABSTRACT");
    public static final Modifier FINAL = new Modifier("FINAL");

    private Modifier() {}

    private Modifier(String stringValue) {
        super(stringValue, FACTORY);
    }

    public static class Factory extends EnumFactory {

        private Factory() {}

        public Modifier get(String stringValue)
            throws NoSuchEnumException
        {
            return (Modifier) getEnum(stringValue);
        }

        public Modifier get(int intValue)
            throws NoSuchEnumException
        {
            return (Modifier) getEnum(intValue);
        }

        private static final Modifier[] EMPTY_ARR = new Modifier[0];
        public Modifier[] getAll() {
            return (Modifier[]) getAllEnums(EMPTY_ARR);
        }
    }
}
