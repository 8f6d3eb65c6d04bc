/*
 * Preflight versus actual deployment as a final class-based enum; both constants are created once
 * when the class loads and are found again through FACTORY's get and getAll methods.
 */
package com.sun.n1.sps.model.executor;

import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;
import com.sun.n1.util.enum_.NoSuchEnumException;

/**
 * Level indicating whether to perform a preflight, or actually deploy a plan.
 *
 */
public final class RunLevel extends EnumImpl {
    public static class Factory extends EnumFactoryImpl {
        private Factory() {
        }

        public RunLevel get(String value) throws NoSuchEnumException {
            return (RunLevel) getEnum(value);
        }

        public RunLevel get(int value) throws NoSuchEnumException {
            return (RunLevel) getEnum(value);
        }

        private static final RunLevel[] EMPTY_ARR = new RunLevel[0];
        public RunLevel[] getAll() { return (RunLevel[]) getAllEnums(EMPTY_ARR); }      
    }
    
    /**
     * Declared before ACTUAL and PREFLIGHT, because static fields initialize in text order and a
     * later declaration would leave FACTORY null inside each constructor call.
     */
    public static final Factory FACTORY = new Factory();

    /** Actual level. */
    public static final RunLevel ACTUAL = new RunLevel("Actual");
    /** Preflight level. */
    public static final RunLevel PREFLIGHT = new RunLevel("Preflight");

    private RunLevel(String inRunLevel) {
        super(inRunLevel, FACTORY);
    }

    private RunLevel() {
    }
}
