/*
 * Turns a Hashtable into one string of key=value pairs separated by ';'. Enumerable values are
 * written as "[]" followed by their elements joined with ','. Only the first character of each
 * delimiter constant in HashtableBase is used.
 */
package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.util.collections.CollectionUtil;

import java.util.Enumeration;
import java.util.Hashtable;

//===========================================================================
/**
 * Converts a Hashtable into a delimited key/value String.
 *
 */
public class Hashtable2String
    extends HashtableBase
    implements Converter
{
    //======================================================================
    // CONSTRUCTORS
    //======================================================================

    public Hashtable2String() {
    }


    //======================================================================
    // PUBLIC METHODS
    //======================================================================

    public static String convert(Hashtable src) {
        // Only charAt(0) is taken, so each delimiter constant acts as a single character even if
        // it holds more.
        char keyValueDelimiter =
            KEY_VALUE_DELIMITERS.charAt(0);

        char arrayDelimiter =
            STRING_ARRAY_DELIMITERS.charAt(0);

        char pairDelimiter =
            PAIR_DELIMITERS.charAt(0);


        Object key;
        Object value;
        Enumeration keys;
        StringBuffer buffer = new StringBuffer();

        // Loop through the hashtable.
        keys = src.keys();
        while ( keys.hasMoreElements() ){
            key = keys.nextElement();
            buffer.append(key.toString());
            buffer.append(keyValueDelimiter);

            value = src.get(key);

            // If its an Enumeration, convert it to a string array...
            if ( CollectionUtil.isEnumerable(value) ){
                Enumeration elements;
                // Marks a list value: {b=[x,y]} becomes "b=[]x,y", and an empty list becomes
                // "b=[]".
                buffer.append(STRING_ARRAY_PREFIX);
                elements = CollectionUtil.getEnumeration(value);

                while (elements.hasMoreElements()){
                    buffer.append(elements.nextElement().toString());

                    // Adds the delimiter only between elements, so no trailing ',' is written.
                    if ( elements.hasMoreElements() ){
                        buffer.append(arrayDelimiter);
                    }
                }

            } else {
                buffer.append(value.toString());
            }

            // Adds the pair separator only between pairs: {a=1, b=2} gives "a=1;b=2" or "b=2;a=1",
            // in the Hashtable's enumeration order, and an empty table gives "".
            if (keys.hasMoreElements()) {
                buffer.append(pairDelimiter);
            }
        }

        return buffer.toString();
    }
}
