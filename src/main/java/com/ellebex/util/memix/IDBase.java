/*
 * Base for integer identifiers: ordering, equality, hashing and text all derive from the single
 * int value.
 */
package com.ellebex.util.memix;

public abstract class IDBase implements Comparable {
    
    private int mValue;
    
    protected IDBase(final int id) {
        mValue = id;
    }

    protected IDBase(final String id) {
        this(Integer.parseInt(id));
    }
    
    public int getID() {
        return mValue;
    }

    /**
     * Explicit comparisons avoid subtraction overflow; a non-IDBase argument throws
     * ClassCastException.
     */
    public int compareTo(final Object o) {

    	final int value = ((IDBase) o).mValue;
    	
        if (mValue < value) {
        	return -1; 
        } else if (mValue > value) {
        	return 1;
        }
        
        return 0;
    }

    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        
        // Equality needs identical classes: two different subclasses holding 5 compare as 0 but
        // are not equal.
        if ((o == null) || !getClass().equals(o.getClass())) {
            return false;
        }

        return getID() == ((IDBase) o).getID();
    }

    public int hashCode() {
        return getID();
    }

    public String toString() {
        return Integer.toString(getID());
    }
    
}
