package com.ellebex.util.enum_;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents a factory for Enum classes.  For each class hierarchy
 * of Enum descendants, at most one EnumFactory is created which
 * manages and enforces uniqueness of all of the enumeration values in
 * that hierarchy.
 *
 * @see com.ellebex.util.enum_.Enum
 */
public class EnumFactory implements com.sun.n1.util.enum_.EnumFactory {
    
    /**
     * List of all enum values this factory knows about
     */
    private ArrayList mEnumList;

    /**
     * Map of all string values to enum values
     */
    private HashMap mEnumMap;
    
    /**
     * Creates a new Enum Factory that will manage a class
     * hierarchy of value descendants of com.ellebex.util.enum_.Enum.
     */
    public EnumFactory() {
        mEnumList = new ArrayList();
        mEnumMap  = new HashMap();
    }

    /**
     * Creates a new Enum Factory that will manage a class
     * hierarchy of value descendants of com.ellebex.util.enum_.Enum.  The
     * specified initialCapacity describes the target initial
     * capacity of enumeration values managed by this factory.
     */
    public EnumFactory(int initialCapacity) {
        mEnumList = new ArrayList(initialCapacity);
        mEnumMap  = new HashMap(initialCapacity);
    }

    /**
     * Register the specified enumeration value with this factory.
     * The enumeration value must not have the same string representation
     * as any value already managed by this factory.<p>
     *
     * @param e the enum to register
     * @return the integer value that this enum is associated with
     * @throws IllegalArgumentException if an enumeration value already
     *  exists with the specified string value
     */
    int register(Enum e) {
        // Enum sets its string before calling here, so the key is the value's final string.
        String key = e.toString();

        // One put both inserts and detects a duplicate. On a duplicate the original is put back,
        // so the first registration wins and the list is left unchanged.
        Object old = mEnumMap.put(key, e);

        if (old != null) {
            // put back the original instance
            mEnumMap.put(key, old);
            
            // if we got an old then we had an already
            // existing enum -- throw exception
            throw new IllegalArgumentException("enum exists: " + key);
        }
        
        // the mEnumList access order must match the mEnumMap
        // access order for this to work properly
        int index = mEnumList.size();
        // The returned index equals this value's position in the list, so getEnum(int) is a direct
        // list lookup. Three registrations yield 0, 1 and 2.
        mEnumList.add(e);
        
        // returns the index into the enumList so that the
        // returned number conforms to the access order of
        // the underlying structures, which guarantees that
        // the int value enumerated is actually known to the lookup
        return index;
    }

    /**
     * Get the enumeration value of the specified
     * string value.  The specified string value must have
     * previously been provided on a constructor.
     *
     * @throws IllegalArgumentException if the specified string
     *  value does not correspond to a legal enumeration value.
     */
    public com.sun.n1.util.enum_.Enum getEnum(String stringEnum)
        throws NoSuchEnumException 
    {
        // A string that was never registered gives null here and is reported as
        // NoSuchEnumException.
        Enum result = (Enum)mEnumMap.get(stringEnum);
        
        if (result == null) {
            throw new NoSuchEnumException(stringEnum);
        }
        return result;
    }

    /**
     * Get the enumeration value of the specified
     * integer value.  The integer value must have
     * previously been returned from the Enum factory.
     *
     * @throws IllegalArgumentException if the specified integer
     *  does not match any hashcode of this class' enumeration values
     */
    public com.sun.n1.util.enum_.Enum getEnum(int intEnum)
        throws NoSuchEnumException
    {
        // Negative values and values at or past the count throw NoSuchEnumException, not
        // IndexOutOfBoundsException.
        if ((intEnum>=0) && (intEnum<mEnumList.size())) {
            return (Enum) mEnumList.get(intEnum);
        }
        throw new NoSuchEnumException(intEnum);
    }

    /**
     * Return all enumeration values managed by this factory, in
     * registration order.
     *
     * @param in the array to fill, if large enough, or whose runtime
     *  type is used for the returned array
     * @return the enumerations defined
     */
    public com.sun.n1.util.enum_.Enum[] getAllEnums( com.sun.n1.util.enum_.Enum[] in) {
        // ArrayList.toArray semantics: if in is large enough it is filled in registration order,
        // and the slot after the last value is set to null. Otherwise a new array of in's runtime
        // type is returned.
        return (com.sun.n1.util.enum_.Enum[]) mEnumList.toArray(in);
    }
    
}
