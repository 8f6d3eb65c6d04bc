package com.sun.n1.sps.model;

/**
 * Represents a version number.
 */
public interface VersionNumber extends Comparable {

    /**
     * Get the major portion of the version number.
     *
     * @return major number
     */
    short getMajorNumber();

    /**
     * Get the minor portion of the version number.
     *
     * @return minor number
     */
    short getMinorNumber();

    /**
     * Get the version number as a human-readable string
     * in the format 'x.y' where 'x' is the major version and
     * 'y' is the minor version.
     */
    String getAsString();

    /**
     * Returns true if this Version object represents a later version
     * than the object passed in as an arguement. Two equal VersionNumbers
     * will result in a false value.
     *
     * @param inVersion the VersionNumber to compare this version number against
     * @return true the is greater than inVersion, false otherwise
     */
    boolean isGreaterThan(VersionNumber inVersion);

    /**
     * Performs the opposite operation as {@link #isGreaterThan}
     *
     * @param inVersion the VersionNumber to compare this version number against
     * @return true the is less than inVersion, false otherwise
     */
    boolean isLessThan(VersionNumber inVersion);

    /**
     * Provides standard implementation of equality, checking for identity.
     *
     * @param inObject The object whose equality with this Object is to be
     * checked
     * @return <code>true</code> if the object passed in is equivalent
     * to this object; <code>false</code> otherwise
     */
    public boolean equals(Object inObject);

    /**
     * Ordering used by Comparable. isGreaterThan and isLessThan are expected to agree with it, so
     * two equal versions compare as 0 and make both of those methods return false.
     */
    int compareTo(Object o);

}
