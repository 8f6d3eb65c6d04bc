/*
 * Fixed comparison levels for a difference run (host, directory, file), as constants of a
 * class-based enum whose values are turned back into constants through the shared FACTORY.
 */
package com.sun.n1.sps.model.difference;

import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;
import com.sun.n1.util.enum_.NoSuchEnumException;

/**
 * <p>Level type enum for differencing.</p>.
 *
 */
public class Level extends EnumImpl {
    public static class Factory extends EnumFactoryImpl {
        private Factory() {
        }

        public Level get(String value) throws NoSuchEnumException {
            return (Level) getEnum(value);
        }

        public Level get(int value) throws NoSuchEnumException {
            return (Level) getEnum(value);
        }

        private static final Level[] EMPTY_ARR = new Level[0];
        public Level[] getAll() {
            return (Level[]) getAllEnums(EMPTY_ARR);            
        }
    }
    
    /**
     * Must stay above the constants, because static fields initialize in text order and declaring
     * it later would pass null to each constructor call.
     */
    public static final Factory FACTORY = new Factory();
    public static final Level HOST = new Level("host");
    public static final Level DIR = new Level("dir");
    public static final Level FILE = new Level("file");
    
    private Level(String stringValue) {
        super(stringValue, FACTORY);
    }

    /** Undefined level, represented as null. */
    public static final Level UNDEFINED = null;
}
