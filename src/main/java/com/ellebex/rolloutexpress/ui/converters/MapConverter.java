package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.util.collections.CollectionUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Base class for converters which provides the ability to stringify java {@code Map} objects.
 * This class handles converting {@link Map Java Map objects} to and from a special encoded
 * String format.  This format takes the form:
 * <tt>[_key_ = _value_] [; [_key_ = _value_] ...]</tt> where _key_ is the escaped String
 * representation of the key, and _value_ is either:
 * <dl>
 *   <dt>the escaped String representation of the value's <tt>toString()</tt></dt>
 *   <dd>or</dd>
 *   <dt><tt>[] <ul>
 *                <li>an empty string for empty arrays</li>
 *                <li>or</li>
 *                <li>[_value1_ ] [, [_value2] [, ...]] where each _value_ is an escaped
 *                    String representation of array element's <tt>toString()</tt>.</li>
 *              </ul></tt></dt>
 *   <dd>or</dd>
 *   <dt><tt>{ [_key_ = _value_] [; ...] }</tt></dt>
 *   for nested map objects
 * </dl>
 * Whitespace characters surrounding the delimiters are not considered part of the surrounding
 * object strings.
 * <p>
 * <u><b>Data types in arrays:</b></u><br>
 * When encoding values, {@link MapConverter} will call the value's {@code
 * toString()} method and treat the result as an escaped String.  No further
 * effort is made to decode the String as an Integer, Date, or any other type.
 */
public abstract class MapConverter
{
    /**
     * Delimiters for key-value pairs
     */
    protected static final String PAIR_DELIMITERS = ";";

    /**
     * Delimiters for a key-value relationship
     */
    protected static final String KEY_VALUE_DELIMITERS = "=";

    /**
     * String used to mark a String array
     */
    protected static final String STRING_ARRAY_PREFIX = "[]";

    /**
     * Delimiters for String array elements
     */
    protected static final String STRING_ARRAY_DELIMITERS = ",";

    /**
     * Delimiter marking the beginning of a nested map
     */
    protected static final String MAP_BEGIN_DELIMITERS = "{";

    /**
     * Delimiter marking the end of a nested map
     */
    protected static final String MAP_END_DELIMITERS = "}";

    /**
     * Escape character package for map elements
     */
    protected static final MapEscape ESCAPE = new MapEscape();

    /**
     * Class used by map converters to escape and unescape elements
     * of a map.
     */
    protected static class MapEscape extends com.ellebex.util.string.MapEscape
    {
        /**
         * The list of escapes used by this object.
         */
        private static final Hashtable ESCAPE_MAP = new Hashtable();

        /**
         * The reverse list of escapes.
         */
        private static final Hashtable UNESCAPE_MAP = new Hashtable();

        /**
         * Filled once when the class loads. Both tables are built from the same pairs, so escape
         * and unescape stay exact inverses of each other.
         */
        static
        {
            // A literal '%' is encoded too, so plain text such as "a%3Db" is written as "a%253Db"
            // and cannot be read back as "a=b".
            addToMap("%", "%25");
            addToMap("[", "%5B");
            addToMap("]", "%5D");
            addToMap("{", "%7B");
            addToMap("}", "%7D");
            addToMap("=", "%3D");
            addToMap(";", "%3B");
            addToMap(",", "%2C");
            // The space is escaped because parsing trims keys and values. An escaped "%20"
            // survives trim() where a raw leading or trailing space would be lost.
            addToMap(" ", "%20");
        }

        /**
         * Adds an element to the escape map and its reverse to the unescape map
         */
        private static void addToMap(String plain, String escape)
        {
            // Registering the same plain string twice would overwrite this entry but leave the
            // older reverse entry in UNESCAPE_MAP.
            ESCAPE_MAP.put(plain, escape);
            UNESCAPE_MAP.put(escape, plain);
        }

        /**
         * Gets the list of escapes used by this object. The keys in this
         * list are the plain strings and the values are the escaped
         * strings.
         */
        protected Hashtable getEscapeMap()
        {
            // Returns the shared static table itself. A change made through it affects every
            // MapConverter.
            return ESCAPE_MAP;
        }

        /**
         * Gets the list of reverse escapes used by this object. The keys in this
         * list are the escaped strings and the values are the plain
         * strings.
         */
        protected Hashtable getUnescapeMap()
        {
            // Same shared table as for escaping, keyed the other way round.
            return UNESCAPE_MAP;
        }
    }

    /**
     * Converts a {@link Map} to a String object.
     * 
     * @param src the map to convert; its keys and values have their
     *            <tt>toString()</tt> method called.  May not be null.
     * @return an escaped String formatted as described in {@link MapConverter}.
     */
    public String convert(Map src)
    {
        // Only the first character of each delimiter constant is used when writing. Parsing uses
        // the whole constant strings. src must not be null, and every key is turned into text with
        // toString().
        char kvd = KEY_VALUE_DELIMITERS.charAt(0);
        char sad = STRING_ARRAY_DELIMITERS.charAt(0);
        char pd = PAIR_DELIMITERS.charAt(0);

        // Build a custom String representation
        StringBuffer buffer = new StringBuffer();

        // For each key-value pair build a string pair
        for (Iterator itr = src.keySet().iterator(); itr.hasNext();)
        {
            // Get the key
            Object key = itr.next();

            // Escape the key and add it to the return buffer
            buffer.append(ESCAPE.escape(key.toString()));

            // Add the key-value delimiter to the buffer
            buffer.append(kvd);

            // Get the value
            Object value = src.get(key);

            // If the value is a Map object, then recursively stringify it and append
            // it to the return value.
            if (value instanceof Map)
            {
                // append the begin map delimiters
                buffer.append(MAP_BEGIN_DELIMITERS);

                // Add the resursed nested map element
                buffer.append(this.convert((Map) value));

                // append the end map delimiters
                buffer.append(MAP_END_DELIMITERS);
            }

            // If the value is an array, then append the array prefix
            // then convert the array into a subelement array and append
            // it to the output.
            else if (CollectionUtil.isEnumerable(value))
            {
                // append the array prefix to specify that the value is an array
                buffer.append(STRING_ARRAY_PREFIX);

                // Convert the array object into a subelement array
                Enumeration e = CollectionUtil.getEnumeration(value);
                // Elements are joined with ',' and no trailing delimiter. {"a","b"} is written as
                // "[]a,b", and an empty array as just "[]".
                while (e.hasMoreElements())
                {
                    // Create and append an escaped String representation
                    // of the element.  Do not worry about tranlating the
                    // element type; Strings will work, and that's all we care about.
                    buffer.append(ESCAPE.escape(e.nextElement().toString()));

                    // If there is another element in the array, then append
                    // the array delimiter.
                    if (e.hasMoreElements())
                    {
                        buffer.append(sad);
                    }
                }
            }

            // Else the value must be a single element, so just convert it
            // to a String
            else
            {
                // Escape the value and add it to the buffer
                buffer.append(ESCAPE.escape(value.toString()));
            }

            // werk on through if there are more elements
            if (itr.hasNext())
            {
                // Add the pair delimiter to the buffer
                buffer.append(pd);
            }
        }

        // Pair order follows keySet() iteration, so {k=v, n={x=1}} may come out as "k=v;n={x=1}"
        // or "n={x=1};k=v".
        return buffer.toString();
    }

    /**
     * Parses a string and returns a {@link Map} object obtained by parsing the string.
     * 
     * @param src a string encoded as described in {@link MapConverter}.  May not be null.
     * @return a Map created and initialized to the contents of the string, or null
     *         if a nested map is not terminated.
     */
    public Map convert(String src)
    {
        // Create a return value map.
        Map result = createMap();

        // Tokenize the string into the name-value pairs
        String2StringArray c = new String2StringArray();
        // Pairs are split on ';' before any nesting is seen, so "n={a=1;b=2}" arrives as "n={a=1"
        // and "b=2}" and is rejoined below. A pair with no '=' is stored as a key under its raw
        // text, untrimmed and still escaped, with "" as its value.
        c.setDelimiters(PAIR_DELIMITERS);
        // The same splitter is switched to ',' right after this, so the pairs must be taken first.
        String pairs[] = c.convert(src);

        // Loop through and split each pair into a key and
        // associate the key to a value in the map

        // Create the String 2 String Array converter used for arrays
        c.setDelimiters(STRING_ARRAY_DELIMITERS);

        // For each key-Value pair, create the key-value mapping
        // in the map that is returned.
        for (int i = 0; i < pairs.length; i++)
        {
            // Find the position of the key value delimiter
            int s = pairs[i].indexOf(KEY_VALUE_DELIMITERS);

            // If there is no value associated, map the key to an empty string
            if (s == -1)
            {
                // Get the key and convert the null value to an empty string
                result.put(pairs[i], "");
            }

            // Split the string into a key and a value
            else
            {
                // Get the key
                String key = ESCAPE.unescape(pairs[i].substring(0, s).trim());

                // Get the value and any extra tokens (if this is an array)
                String value = pairs[i].substring(s + 1).trim();

                // If the value isn't an array, then just use the value
                // as a standard String 2 String conversion using the
                // default separator
                if (!value.startsWith(STRING_ARRAY_PREFIX))
                {
                    // If the value is a nested Map, recursively call this converter
                    // to split the nested value up, then store it in the return
                    // object.
                    if (value.startsWith(MAP_BEGIN_DELIMITERS))
                    {
                        // Charage through the pairs until the value ends with
                        // the MAP_END_DELIMITERS and every nested brace is closed
                        while (!value.endsWith(MAP_END_DELIMITERS) || openBraces(value) > 0)
                        {
                            // Do nto play past the end of the array
                            if (i >= pairs.length - 1)
                            {
                                // An opening '{' with no pair ending in '}' after it makes the
                                // whole result null, not just the nested entry.
                                return null;
                            }

                            // Append the current value to the next
                            // available Value
                            value = new StringBuffer(value).append(PAIR_DELIMITERS).toString();

                            // Add in the next string array value
                            i++;
                            // The ';' consumed by the split is put back before each following
                            // pair. For example "{a=1" and "b=2}" become "{a=1;b=2}". Pairs are
                            // trimmed, so spaces around ';' are dropped.
                            value = new StringBuffer(value).append(pairs[i].trim()).toString();
                        }

                        // Call this method on the nested value, stripping
                        // out the start and end delimiters so the caller
                        // doesn't have to.
                        Map subMap = this.convert(value.substring(1, value.length() - 1));

                        // If there is a null value, return null
                        if (subMap == null)
                        {
                            // A null from a nested level passes up, so one bad level fails the
                            // whole parse.
                            return null;
                        }

                        // Ohtherwise, create a mapping to the sub map.
                        else
                        {
                            result.put(key, subMap);
                        }
                    }

                    // Else just unescape the value and set it.
                    else
                    {
                        // Unescape the value and assign it to the key
                        result.put(key, ESCAPE.unescape(value));
                    }
                }

                // Otherwise, break the value up into its elements, unescape
                // them, and map the key to the unescaped array.
                else
                {
                    // Get the array tokens, unescape them, and add them to the map
                    String[] arrayValues = c.convert(value.substring(STRING_ARRAY_PREFIX.length()));
                    // Array elements are unescaped one by one after splitting, so an escaped ';'
                    // or '=' inside an element comes back as the plain character.
                    for (int j = 0; j < arrayValues.length; j++)
                    {
                        arrayValues[j] = ESCAPE.unescape(arrayValues[j]);
                    }
                    // Arrays always come back as String[], whatever element type was written.
                    result.put(key, arrayValues);
                }
            }
        }

        // Keys and plain values are trimmed and unescaped. Nested maps are Map objects built by
        // createMap().
        return result;
    }

    /**
     * Counts map begin delimiters minus map end delimiters in the given text.
     */
    private static int openBraces(String s)
    {
        int depth = 0;
        for (int k = 0; k < s.length(); k++)
        {
            char ch = s.charAt(k);
            if (MAP_BEGIN_DELIMITERS.indexOf(ch) >= 0)
            {
                depth++;
            }
            else if (MAP_END_DELIMITERS.indexOf(ch) >= 0)
            {
                depth--;
            }
        }
        return depth;
    }

    /**
     * Method used by sub classes to define what kind of {@link Map} to create
     *
     * @return a concrete map implementation matched to the subclass
     */
    protected abstract Map createMap();
}
