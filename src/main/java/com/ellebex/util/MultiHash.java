package com.ellebex.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An extension of a hashtable to allow multiple entries per key.
 *
 */
public class MultiHash
{
    // this table has a key which maps to a vector of objects.
    protected Hashtable mTable;

    public MultiHash()
    {
        mTable = new Hashtable();
    }
    /**
     * Removes all values from the hash associated with the
     * key specified.
     *
     * @param   inKey
     *
     * @see java.util.Hashtable#remove(Object)
     */
    public void remove(Object inKey)
    {
        mTable.remove(inKey);
    }
    /**
     * Returns the number of keys in the multi hash
     *
     * @return  int
     */
    public int size()
    {
        // This counts keys, not values: two values under one key give 1.
        return mTable.size();
    }
    /**
     * Puts an item into the hash which is associated with the
     * specified key.  This allows multiple items to be associated
     * with each key.
     *
     * @param   inKey
     * @param   inValue
     */
    public void put(Object inKey, Object inValue)
    {
        // Hashtable rejects null keys, so a null inKey throws NullPointerException. Values are
        // appended in insertion order, and duplicates are kept.
        Vector v = (Vector)mTable.get(inKey);
        if (v == null)
        {
            // A capacity of 1 fits the common case of a single value per key.
            v = new Vector(1);
            v.addElement(inValue);
            mTable.put(inKey, v);
        }
        else
        {
            v.addElement(inValue);
        }
    }
    /**
     * Provides an enumeration for the collection of objects
     * associated with the specified key.
     * If the key has no mapped objects in the MultiHash, then
     * an empty enumeration will be returned.
     *
     * @param   inKey
     *
     * @return  Enumeration
     */
    public Enumeration get(Object inKey)
    {
        Vector v = (Vector)mTable.get(inKey);
        if (v == null)
        {
            // A missing key yields an empty enumeration rather than null, so callers can loop
            // without a check.
            v = new Vector();
        }
        return v.elements();
    }
    /**
     * Returns a vector of all the objects associated with a
     * particular key.
     * Will return null if the key is not in the table.
     *
     * @param   inKey
     *
     * @return  Vector or null
     */
    public Vector getAll(Object inKey)
    {
        // This returns the stored Vector itself, so changes made through it change the table.
        return (Vector)mTable.get(inKey);
    }
    /**
     * Returns a single object matching the key.
     * if multiple exist, the first one is returned.
     * Useful for environments where only a single object can
     * match a particular key, but strong typing is not desired.
     * Returns null if no object matches the key.
     *
     * @param   inKey
     *
     * @return  Object or null
     */
    public Object getSingle(Object inKey)
    {
        Vector v = (Vector)mTable.get(inKey);
        // put never leaves an empty Vector, but one emptied through getAll is treated as absent.
        if (v == null || v.size() == 0)
        {
            return null;
        }
        return v.elementAt(0);
    }
    /**
     * Returns an enumeration of keys in the multi hash table
     *
     * @return  Enumeration
     */
    public Enumeration keys()
    {
        return mTable.keys();
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        Enumeration keys = mTable.keys();
        while(keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            Object val = mTable.get(key);
            // The value is the whole Vector, so a key with two values prints like "a = {[x, y]}".
            buf.append(key).append(" = {").append(val).append("}\n");
        }
        return buf.toString();
    }
}
