/*
 * Fixed scopes for a difference run (component, host set, host), as constants of a class-based
 * enum; the private constructor hands each string value and the one FACTORY to EnumImpl.
 */
package com.sun.n1.sps.model.difference;

import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;
import com.sun.n1.util.enum_.NoSuchEnumException;

/**
 * <p>Scope type enum for differencing.</p>.
 *
 */
public class Scope extends EnumImpl {
    public static class Factory extends EnumFactoryImpl {
        private Factory() {
        }

        public Scope get(String value) throws NoSuchEnumException {
            return (Scope) getEnum(value);
        }

        public Scope get(int value) throws NoSuchEnumException {
            return (Scope) getEnum(value);
        }

        /**
         * Shared zero-length array passed to getAllEnums so that getAll doesn't allocate one per
         * call; the cast to Scope[] only succeeds if the returned array has that runtime type.
         */
        private static final Scope[] EMPTY_ARR = new Scope[0];        
        public Scope[] getAll() { return (Scope[]) getAllEnums(EMPTY_ARR); }
    }
    
    public static final Factory FACTORY = new Factory();
    public static final Scope COMPONENT = new Scope("component");
    public static final Scope HOSTSET = new Scope("hostset");
    public static final Scope HOST = new Scope("host");
    
    private Scope(String stringValue) {
        super(stringValue, FACTORY);
    }

    /** Undefined scope, represented as null. */
    public static final Scope UNDEFINED = null;
}
