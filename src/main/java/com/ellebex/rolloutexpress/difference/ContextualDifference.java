/*
 * Pairs a difference with the path where it was found. Equality and hashing use the path's key
 * rather than the path object, so two instances whose paths share a key and whose differences are
 * equal count as the same.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.util.ObjectUtil;

/**
 * This class encapsulates a difference with a path to create a
 * Difference with context.
 *
 */
public class ContextualDifference {
    private DifferencePath mPath;
    private Difference mDifference;
    
    public ContextualDifference(final DifferencePath path,
                                final Difference difference) {
        mPath = path;
        mDifference = difference;
    }
    
    public DifferencePath getPath() {
        return(mPath);
    }
    
    public Difference getDifference() {
        return(mDifference);
    }
    
    public boolean equals(final Object o) {
        if (this == o) {
            return(true);
        } else if ((o == null) || !getClass().equals(o.getClass())) {
            return(false);
        } else {
            ContextualDifference d = (ContextualDifference) o;
            
            // Compares path keys, not the paths themselves.
            if (!ObjectUtil.equals(getPath().getKey(), d.getPath().getKey())) {
                return(false);
            } else if (!ObjectUtil.equals(getDifference(),
                                          d.getDifference())) {
                return(false);
            } else {
                return(true);
            }
        }
    }
    
    public int hashCode() {
        // Sums the hashes of the same two parts equals compares, so equal objects get equal
        // hashes.
        return(ObjectUtil.hashCode(getPath().getKey()) +
               ObjectUtil.hashCode(getDifference()));
    }
    
    /**
     * @return The string representation of this difference.
     */
    public String toString() {
        return("'" + getPath() + "': " + getDifference());
    }
}
