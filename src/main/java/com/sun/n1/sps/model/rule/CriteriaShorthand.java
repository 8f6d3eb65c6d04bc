package com.sun.n1.sps.model.rule;

import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;
import com.sun.n1.util.enum_.NoSuchEnumException;

/**
 * The goal is to spare users the complexity surrounding the most commonly used
 * criterias.
 */
public final class CriteriaShorthand extends EnumImpl {

    /**
     * <code>CriteriaShorthand</code> factory.
     */
    public static final Factory FACTORY = new Factory();

    /**
     * any
     */
    public static final CriteriaShorthand ANY_SHORTHAND =   new CriteriaShorthand("any");

    /**
     * planStart
     */
    public static final CriteriaShorthand PLAN_START_SHORTHAND =
        new CriteriaShorthand("planStart");

    /**
     * abnormal plan end
     */
    public static final CriteriaShorthand PLAN_END_ABNORMAL_SHORTHAND =
        new CriteriaShorthand("planEndAbnormal");


    /**
     * normal plan end
     */
    public static final CriteriaShorthand PLAN_END_NORMAL_SHORTHAND =
        new CriteriaShorthand("planEndNormal");

    /**
     * cdx difference start
     */
    public static final CriteriaShorthand DIFF_START_SHORTHAND =
        new CriteriaShorthand("cmpStart");

    /**
     * cdx difference abnormal end
     */
    public static final CriteriaShorthand DIFF_END_ABNORMAL_SHORTHAND =
        new CriteriaShorthand("cmpEndAbnormal");


    /**
     * cdx difference normal end
     */
    public static final CriteriaShorthand DIFF_END_NORMAL_SHORTHAND =
        new CriteriaShorthand("cmpEndNormal");


    /**
     * system message
     */
    public static final CriteriaShorthand SYSTEM_SHORTHAND =
        new CriteriaShorthand("system");

    /**
     * admin defined event
     */
    public static final CriteriaShorthand ADMIN_SHORTHAND =
        new CriteriaShorthand("admin");

    /**
     * custom
     */
    public static final CriteriaShorthand CUSTOM_SHORTHAND =
        new CriteriaShorthand("custom");


    /**
     * Construct an EnumImpl.  This is done by specific subclasses, so that
     * the static constants are set.
     */
    private CriteriaShorthand() { }

    /**
     * Construct a CriteriaShorthand event with a specific <code>String</code> value.
     */
    private CriteriaShorthand(final String stringValue)
    {
        // FACTORY is declared before every constant, so static initialization has set it by the
        // time each constant reaches this call. Moving it below them would pass null.
        super(stringValue, FACTORY);
    }

    /**
     * Factory class for <code>CriteriaShorthand</code>.
     */
    public static class Factory
        extends EnumFactoryImpl
    {

        /**
         * Default constructor.
         */
        private Factory() { }

        /**
         * Returns a <code>CriteriaShorthand</code> identified by the specified String value.
         *
         * @param stringValue The String representation of the object.
         */
        public CriteriaShorthand get(final String stringValue)
            throws NoSuchEnumException
        {
            // Lookup uses the constructor strings, not the field names. DIFF_START_SHORTHAND is
            // found with "cmpStart", and "any" returns ANY_SHORTHAND. The cast holds because only
            // this class's private constructor passes FACTORY.
            return (CriteriaShorthand) getEnum(stringValue);
        }

        /**
         * Returns a <code>CriteriaShorthand</code> identified by the specified int value.
         *
         * @param intValue The int representation of the object.
         */
        public CriteriaShorthand get(final int intValue)
            throws NoSuchEnumException
        {
            // The same cast reasoning applies. An int with no matching value raises
            // NoSuchEnumException, as the throws clause declares.
            return (CriteriaShorthand) getEnum(intValue);
        }

        /**
         * An empty array of CriteriaShorthand, used to generate a typed List.
         */
        private static final CriteriaShorthand[] EMPTY_ARR = new CriteriaShorthand[0];

        /**
         * Returns all the available events in an array.
         */
        public CriteriaShorthand[] getAll() {
            // The typed empty array lets the result be cast to CriteriaShorthand[]. A zero-length
            // array holds nothing, so one shared instance serves every call.
            return (CriteriaShorthand[]) getAllEnums(EMPTY_ARR);
        }
    }
}
