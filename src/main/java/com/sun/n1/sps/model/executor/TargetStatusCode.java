/*
 * Status codes a deployment target can report, from none through success, failure, in progress,
 * aborted and timed out, as a final class-based enum. Each constant stores a digit string as its
 * value and passes the shared FACTORY to EnumImpl; callers map a stored string or int back to a
 * constant with FACTORY.get and list every code with getAll.
 */
package com.sun.n1.sps.model.executor;

import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;
import com.sun.n1.util.enum_.NoSuchEnumException;

/**
 * Enumeration for TargetStatusCode values.
 *
 */
public final class TargetStatusCode extends EnumImpl {
    public static class Factory extends EnumFactoryImpl {
        private Factory() {
        }

        public TargetStatusCode get(String value) throws NoSuchEnumException {
            return (TargetStatusCode) getEnum(value);
        }

        public TargetStatusCode get(int value) throws NoSuchEnumException {
            return (TargetStatusCode) getEnum(value);
        }

        private static final TargetStatusCode[] EMPTY_ARR = new TargetStatusCode[0];
        public TargetStatusCode[] getAll() { return (TargetStatusCode[]) getAllEnums(EMPTY_ARR); }      
    }
    
    /**
     * Must precede the constants, since static fields initialize in text order and each
     * constructor call below reads FACTORY.
     */
    public static final Factory FACTORY = new Factory();

    public static final TargetStatusCode NONE =         new TargetStatusCode("0");
    public static final TargetStatusCode SUCCESS =      new TargetStatusCode("1");
    public static final TargetStatusCode FAILURE =      new TargetStatusCode("2");
    public static final TargetStatusCode INPROGRESS =   new TargetStatusCode("3");
    public static final TargetStatusCode ABORTED =      new TargetStatusCode("4");
    public static final TargetStatusCode TIMED_OUT =    new TargetStatusCode("5");

    private TargetStatusCode(String inStatus) {
        super(inStatus, FACTORY);
    }

    private TargetStatusCode() {
    }



}
