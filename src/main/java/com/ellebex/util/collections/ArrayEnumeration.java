/*
 * Enumerates any Java array, primitive or object, by reflection, so primitive elements are
 * returned boxed.
 */
package com.ellebex.util.collections;

import java.util.Enumeration;

/**
 * For internal use only.
 */
class ArrayEnumeration implements Enumeration
{
    private Object mArray;
    private int mIndex;

    ArrayEnumeration(Object array)
    {
        mArray = array;
        mIndex = 0;
    }
    
    public boolean hasMoreElements()
    {
        return mIndex < java.lang.reflect.Array.getLength(mArray);
    }

    public Object nextElement()
    {
        // Past the last element, Array.get throws ArrayIndexOutOfBoundsException.
        return java.lang.reflect.Array.get(mArray, mIndex++);
    }
}
