/*
 * The two output streams of a native call, stdout and stderr, as constants of a class-based enum
 * with short codes as values; the single FACTORY converts strings or ints back to them.
 */
package com.sun.n1.sps.model.executor;

import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;
import com.sun.n1.util.enum_.NoSuchEnumException;

/**
 * Enumerates the output types (stdout/stderr).
 *
 */
public class OutputType extends EnumImpl {
    public static class Factory extends EnumFactoryImpl {
        private Factory() {
        }

        public OutputType get(String value) throws NoSuchEnumException {
            return (OutputType) getEnum(value);
        }

        public OutputType get(int value) throws NoSuchEnumException {
            return (OutputType) getEnum(value);
        }

        private static final OutputType[] EMPTY_ARR = new OutputType[0];
        public OutputType[] getAll() { return (OutputType[]) getAllEnums(EMPTY_ARR); };
    }
    
    /**
     * Declared before STDOUT and STDERR, because static fields initialize in text order and each
     * constructor call reads FACTORY.
     */
    public static final Factory FACTORY = new Factory();

    /** StdOut. */
    public static final OutputType STDOUT = new OutputType("so");
    /** StdErr. */
    public static final OutputType STDERR = new OutputType("se");

    private OutputType(String stringValue) {
        super(stringValue, FACTORY);
    }

    private OutputType() {
    }
}
