/*
 * Fills a preallocated array from index 0 upward by reflection; appending past its length throws
 * ArrayIndexOutOfBoundsException.
 */
package com.ellebex.util.collections;

/**
 * For Internal Use Only.
 */
class ArrayStuffer implements Stuffer
{
    private Object mArray;
    private int mIndex;

    ArrayStuffer(Object array)
    {
        mArray = array;
	mIndex = 0;
    }

    public void append(Object o)
    {
        java.lang.reflect.Array.set(mArray, mIndex++, o);
    }
}
