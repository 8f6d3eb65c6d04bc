package com.ellebex.util;

/**
 * This class will just encapsulate a key and a value which are grouped together.
 *
 */

public class Pair
{
    private Object key;
    private Object value;

    /**
     * Either argument may be null; both are stored as given and cannot change afterwards, since
     * the class has no setters.
     */
    public Pair(Object inKey, Object inValue)
    {
        key = inKey;
        value = inValue;
    }

    public Object getKey() { return key; }

    public Object getValue() { return value; }
}
