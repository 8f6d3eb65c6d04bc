package com.ellebex.util.enum_;

/**
 * Implements a typesafe enumeration.  Each enumeration value
 * has an integer representation as well as a string representation.
 * The integer representation provides an efficient storage mechanism
 * with known and unique values across all class descendents.  Additionally,
 * each enumeration value will have a unique string representation.
 * <p>
 * This allows a user to instantiate an enumeration value from an external
 * source using either its integer or string representation.  Internally,
 * it would persist only the integer value, and display only the string value.
 * Further, implementations that must serialize values in the interest of
 * performance, could use the integer hash code.
 * <p>
 * Enum descendents must be definable from within the class hierarchy.  That is,
 * the constructor is protected.
 *
 * @see com.ellebex.util.enum_.EnumFactory
 */
public class Enum implements com.sun.n1.util.enum_.Enum {

    /**
     * the serial version UID for this class.
     */
    private static final long serialVersionUID = -4698126127319211421L;

    /**
     * the string representation of this value
     */
    private String mStringValue;

    /**
     * the integer representation of this value
     */
    private int mIntValue;

    /**
     * Create an enumeration value with the specified string representation
     * using the specified factory for handling the integer representation.
     * Protected so that only classes in the same family can define legal
     * enumeration values. <p>
     *
     *
     * @param stringValue the string representation
     * @param factory the factory used to manage this value
     * @throws IllegalArgumentException if an enumeration value already
     *  exists with the specified string value
     */
    protected Enum(String stringValue,
                   EnumFactory factory) {
        // The string must be set before registering, because register() reads toString() as its
        // map key; swapping these two lines would register every value under null.
        mStringValue = stringValue;
        // The int is this value's index in the factory's registration order, so the first value
        // built against a factory gets 0, the third gets 2. A duplicate string throws here, and
        // the factory keeps the earlier instance.
        mIntValue = factory.register(this);
    }

    /**
     * Create an enum without registering it with a factory.  This
     * should ONLY be used by value objects subclassing Enum.
     *
     */
    protected Enum() {
    }

    /**
     * Return the integer hash code for this enumeration.
     *
     * @return the integer hashcode
     */
    public int hashCode() {
        // Matches equals(), which also compares the int. Values made with the no-argument
        // constructor all hash to 0.
        return mIntValue;
    }

    /**
     * Return true if this enumeration is in the same class as, and
     * has the same integer value as the specified Object.
     *
     * @param other an object to compare against for equality
     *
     * @return true if equal, false otherwise
     */
    public boolean equals(Object other) {
        // Uses exact class equality rather than instanceof, so values of different subclasses are
        // never equal, even with the same int. The cast runs only after the class check, so it
        // cannot fail.
        return this == other ||
            (other != null &&
             other.getClass().equals(this.getClass()) &&
             this.toInt() == ((Enum) other).toInt());
    }

    /**
     * Return the integer representation of this enumeration.
     *
     * @return the integer representation of its enumeration
     */
    public int toInt() {
        return mIntValue;
    }

    /**
     * Return the string representation of this enumeration.
     *
     * @return the string representation of its enumeration
     */
    public String toString() {
        return mStringValue;
    }
}
