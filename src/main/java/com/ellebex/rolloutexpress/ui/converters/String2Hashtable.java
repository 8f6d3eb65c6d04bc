package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

import java.util.Hashtable;

/**
 * Converts a String into a Hashtable.
 *
 * The String is broken up into key-value pairs, and then each key-value pair is broken
 * into a key and a value.  Any value beginning with the array prefix <tt>[]</tt> causes
 * the following String to be converted into a String array, which can have any number
 * of elements.
 * 
 * Whitespace around the pair and key value delimiter is <i>not</i> ignored.
 * The default format is
 * [_key_=_value_] [; [_key_=[][_elem1_] [, [_elem2_] [, ...]]]...
 */
public class String2Hashtable extends HashtableBase implements Converter
{
    /**
     * Converts a String into a Hashtable based on the following form:
     * "key=value;key2=value2;key3=value3...".  For specifics on how
     * the String is converted, refer to the {@link String2Hashtable}
     * definition.
     *
     * @param src A String representation of a Hashtable.
     * @return A Hashtable parsed from the String.
     */
    public static Hashtable convert(String src)
    {
        // Create a return value hashtable.
        Hashtable h = new Hashtable();

        // Tokenize the string into the name-value pairs
        String2StringArray c = new String2StringArray();
        // Unlike MapConverter, this parser never trims, unescapes or nests. Splitting uses the
        // default backslash escape of String2StringArray.
        c.setDelimiters(";");
        // A pair with no '=' becomes a key, taken verbatim, mapped to "".
        String pairs[] = c.convert(src);

        // Loop through and split each pair into a key and
        // associate the key to a value in the hashtable 

        // Create the String 2 String Array converter used for arrays
        c.setDelimiters(",");

        // For each key-Value pair, create the key-value mapping
        // in the hashtable that is returned.
        for (int i = 0; i < pairs.length; i++)
        {
            // Find the position of the key value delimiter
            int s = pairs[i].indexOf("=");

            // If there is no value associated, map the key to an empty string
            if (s == -1)
            {
                // Get the key and convert the null value to an empty string
                h.put(pairs[i], "");
            }

            // Split the string into a key and a value
            else
            {
                // Get the key
                String key = pairs[i].substring(0, s);

                // Get the value and any extra tokens (if this is an array)
                String value = pairs[i].substring(s + 1);

                // If the value isn't an array, then just use the value
                // as a standard String 2 String conversion using the
                // default separator
                if (!value.startsWith("[]"))
                {
                    // The split happens at the first '=' only, and spaces are kept: "a= b=c"
                    // stores " b=c" under "a".
                    h.put(key, value);
                }

                // Otherwise, break the value up into its elements and map
                // the key to the broken-up array.
                else
                {
                    // Array values are stored as String[], so "k=[]x,y" maps k to {"x","y"}, while
                    // "k=[]" gives whatever the splitter returns for an empty string.
                    h.put(key, c.convert(value.substring("[]".length())));
                }
            }
        }

        // Duplicate keys keep the last value parsed.
        return h;
    }
}
