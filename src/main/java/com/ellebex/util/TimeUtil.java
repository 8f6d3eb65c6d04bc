package com.ellebex.util;

/**
 * TimeUtil provides useful utilities and helpers for doing useful things with
 * time.
 *
 */
public final class TimeUtil
{
    private static final long SCALE_MSEC = 1;
    private static final long SCALE_SEC  = 1000;
    private static final long SCALE_MIN  = 60 * 1000;
    private static final long SCALE_HOUR = 60 * 60 * 1000;
    private static final long SCALE_DAY  = 24 * 60 * 60 * 1000;
    /**
     * The product 604,800,000 is computed in int and fits; a larger unit such as 30 days
     * (2,592,000,000) would overflow unless written with a long literal.
     */
    private static final long SCALE_WEEK = 7 * 24 * 60 * 60 * 1000;
    /**
     * Indexed by the unit constants below, so the order must match MSEC through WEEK.
     */
    private static final long SCALES[] = new long[] {
        SCALE_MSEC, SCALE_SEC, SCALE_MIN, SCALE_HOUR, SCALE_DAY, SCALE_WEEK
    };

    /**
     * Time unit types.
     */
    public static final int MSEC = 0;
    public static final int SEC  = 1;
    public static final int MIN  = 2;
    public static final int HOUR = 3;
    public static final int DAY  = 4;
    public static final int WEEK = 5;

    /** private constructor - can't instantiate this class */
    private TimeUtil() { }

    /**
     * Returns the scaling factor between convert from time units to another.
     *
     * @param fromtype Time unit type convert from.
     * @param totype Time unit type to convert to.
     * @return the scale factor, the difference between the fromtype
     * and totype (<b>value</b> * scale == converted).
     */
    public static double getScale(int fromtype, int totype)
    {
        // Unit values outside 0..5 throw ArrayIndexOutOfBoundsException. Example: getScale(MIN,
        // SEC) = 60000 / 1000 = 60.
        return ((double)SCALES[fromtype] / (double)SCALES[totype]);
    }

    /**
     * Converts a time value from one type unit into a converted value for
     * a type of another unity (can be either smaller or larger).  Example:
     * convert(1, TimeUtil.HOUR, TimeUtil.MIN) == 60
     *
     * @param value the value being converted
     * @param fromtype the unit type being converted from
     * @param totype the unit type being converted to
     * @return the new converted value
     */
    public static double convert(double value, int fromtype, int totype)
    {
        return value * getScale(fromtype, totype);
    }

    /**
     * Converts a time value from one type unit into a converted value for
     * a type of another unity (can be either smaller or larger), rounding
     * the final result to the nearest long value.
     *
     * @param value the value being converted
     * @param fromtype the unit type being converted from
     * @param totype the unit type being converted to
     * @return the new converted and rounded value
     */
    public static long convertRound(double value, int fromtype, int totype)
    {
        // Halves round up, so convertRound(90, SEC, MIN) = round(1.5) = 2; results beyond the long
        // range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
        return Math.round(convert(value, fromtype, totype));
    }

};
