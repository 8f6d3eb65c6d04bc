/*
 * Fixed difference styles pairing model and install sides (model-model, model-install,
 * install-install), as constants of a class-based enum found again through FACTORY.
 */
package com.sun.n1.sps.model.difference;

import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;
import com.sun.n1.util.enum_.NoSuchEnumException;

/**
 * <p>Diff style type enum for differencing.</p>.
 *
 */
public class Style extends EnumImpl {
    public static class Factory extends EnumFactoryImpl {
        /**
         * Private, so FACTORY is the only Factory instance and every lookup of a Style goes
         * through it.
         */
        private Factory() {
        }

        public Style get(String value) throws NoSuchEnumException {
            return (Style) getEnum(value);
        }

        public Style get(int value) throws NoSuchEnumException {
            return (Style) getEnum(value);
        }

        private static final Style[] EMPTY_ARR = new Style[0];
        public Style[] getAll() { return (Style[]) getAllEnums(EMPTY_ARR); }
    }
    
    public static final Factory FACTORY = new Factory();
    /**
     * Stored values are short codes, not the constant names.
     */
    public static final Style MODEL_MODEL = new Style("mm");
    public static final Style MODEL_INSTALL = new Style("mi");
    public static final Style INSTALL_INSTALL = new Style("ii");
    
    private Style(String stringValue) {
        super(stringValue, FACTORY);
    }

    /** Undefined style, represented as null. */
    public static final Style UNDEFINED = null;
}
