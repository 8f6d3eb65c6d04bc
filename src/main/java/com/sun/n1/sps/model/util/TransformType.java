/*
 * Defines the transform types COPY, PERL and XSLT as enum constants. Each constant is built with
 * one shared Factory, whose typed methods look constants up by string or by int, or return them
 * all.
 */
package com.sun.n1.sps.model.util;

import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;
import com.sun.n1.util.enum_.NoSuchEnumException;

/**
 * A type of transform.
 */
public class TransformType extends EnumImpl {

    /**
     * FACTORY is declared before the constants because static fields initialize in textual order
     * and each constant's constructor passes FACTORY to its superclass.
     */
    public static final Factory FACTORY = new Factory();
 
    public static final TransformType COPY = new TransformType("COPY");
    public static final TransformType PERL = new TransformType("PERL");
    public static final TransformType XSLT = new TransformType("XSLT");

    private TransformType() {
    }

    private TransformType(String stringValue) {
        super(stringValue, FACTORY);
    }

    public static class Factory extends EnumFactoryImpl {

        private Factory() {
        }

        public TransformType get(String value) throws NoSuchEnumException {
            return (TransformType)getEnum(value);
        }
 
        public TransformType get(int value) throws NoSuchEnumException {
            return (TransformType)getEnum(value);
        }

        private static final TransformType[] EMPTY_ARR = new TransformType[0];

        public TransformType[] getAll() {
            return (TransformType[])getAllEnums(EMPTY_ARR); 
        }
    }
}
