package com.ellebex.util.string;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A class that provides different methods to replace elements in a string
 * with alternative elements.
 * <P> For those methods that specify a starting and ending index
 * for the replacement operation, this means that the replacement
 * will begin at <CODE>start</CODE> (inclusive) and end at <CODE>end</CODE>
 * (exclusive).  No replacement will occur at or after index <CODE>end</CODE>
 * if the method uses this parameter.
 *
 */
public final class Replace {

    /**
     * Not creatable
     */
    private Replace() {
    }

    /**
     * Replace all occurrences of <CODE>ch</CODE> with
     * <CODE>rep</CODE> in string <CODE>str</CODE> between indices
     * <CODE>start</CODE> (inclusive) and <CODE>end</CODE> (exclusive).
     *
     * @param str the string to replace in
     * @param ch the character to replace with another string
     * @param rep the string to replace the character with
     * @param start the starting index (inclusive) of the string to replace in
     * @param end the ending index (exclusive) of the string to replace in
     *
     * @return The string <CODE>str</CODE> with all occurrences of
     * <CODE>ch</CODE> in the sub-string <CODE>str.substring(start, end)</CODE>
     * replaced with <CODE>rep</CODE>
     */
    public static String replace(String str, char ch,
        String rep, int start, int end) {

        StringBuffer buffer = new StringBuffer(str.length());
        buffer.append(str.substring(0, start));
				
        for (int i = start; i < end; i++) {
            char c = str.charAt(i);
            if (c == ch) {
                buffer.append(rep);
            } else {
                buffer.append(c);
            }
        }
        buffer.append(str.substring(end));
        return buffer.toString();
    }
	
    /**
     * Replace all occurrences of <CODE>ch</CODE> with
     * <CODE>rep</CODE> in string <CODE>str</CODE>
     *
     * @param str the string to replace in
     * @param ch the character to replace with another string
     * @param rep the string to replace the character with
     *
     * @return The string <CODE>str</CODE> with all occurrences of
     * <CODE>ch</CODE> replaced with <CODE>rep</CODE>
     */
    public static String replace (String str, char ch, String rep) {
        return replace (str, ch, rep, 0, str.length());
    }

    /**
     * Replace all occurrences of <CODE>search</CODE> with
     * <CODE>rep</CODE> in string <CODE>str</CODE>
     * between indices <CODE>start</CODE> (inclusive) and
     * <CODE>end</CODE> (exclusive).
     *
     * @param str the string to replace in
     * @param search the string to replace with another string
     * @param rep the string to replace the character with
     * @param start the starting index (inclusive) of the string to replace in
     * @param end the ending index (exclusive) of the string to replace in
     *
     * @return The string <CODE>str</CODE> with all occurrences of
     * <CODE>search</CODE> in the sub-string
     * <CODE>str.substring(start, end)</CODE> replaced with <CODE>rep</CODE>
     */
    public static String replace(String str, String search,
        String rep, int start, int end) {
				
        StringBuffer buffer = new StringBuffer(str.substring(0, start));
        for (;;) {
            int i = str.indexOf(search, start);
            int last = i + search.length();
            if (i == -1 || last > end) {
                break;
            }
            buffer.append(str.substring(start, i));
            buffer.append(rep);
            start = last;
        }
        buffer.append(str.substring(start));
        return buffer.toString();
    }
	
    /**
     * Replace all occurrences of <CODE>search</CODE> with
     * <CODE>rep</CODE> in string <CODE>str</CODE>
     *
     * @param str the string to replace in
     * @param search the string to replace with another string
     * @param rep the string to replace the character with
     *
     * @return The string <CODE>str</CODE> with all occurrences of
     * <CODE>search</CODE> replaced with <CODE>rep</CODE>
     */
    public static String replace(String str, String search, String rep) {
        return replace(str, search, rep, 0, str.length());
    }
	
    /**
     * Replace all occurrences of keys in hashtable <CODE>map</CODE> with
     * corresponding values in string <CODE>str</CODE>
     * between indices <CODE>start</CODE> (inclusive) and
     * <CODE>end</CODE> (exclusive).
     *
     * @param str the string to replace in
     * @param map the mapping of keys to values
     * @param start the starting index (inclusive) of the string to replace in
     * @param end the ending index (exclusive) of the string to replace in
     *
     * @return The string <CODE>str</CODE> with all occurrences of
     * <CODE>search</CODE> in the sub-string
     * <CODE>str.substring(start, end)</CODE> replaced with <CODE>rep</CODE>
     *
     * Note this routine returns a string from the beginning to the end
     * even if end is less than the length of the string (i.e. if end
     * is equal to 5, but the length of the string is 6, the string
     * returned is the full string.
     */
    public static String replace(String str, Hashtable map,
        int start, int end) {

        StringBuffer buffer = new StringBuffer(str.substring(0, start));
        for (;;) {
            // Find the string first, save off the instances of search
            // and rep
            int i = start;
            String search = null;
            String rep = null;
            while (i < end) {
                Enumeration e = map.keys();
                while (e.hasMoreElements()) {
                    search = (String) e.nextElement();
                    if (str.startsWith(search, i)) {
                        rep = (String) map.get (search);
                        break;
                    }
                }
                if (rep != null) {
                    break;
                }
                i++;
            }
            int last = 0;

            if (i == end || (last = i + search.length()) > end) {
                break;
            }
            buffer.append(str.substring(start, i));
            buffer.append(rep);
            start = last;
        }
        buffer.append(str.substring(start));
        return buffer.toString();
    }

    /**
     * Replace all occurrences of keys in hashtable <CODE>map</CODE> with
     * corresponding values in string <CODE>str</CODE>
     *
     * @param str the string to replace in
     * @param map the mapping of keys to values
     *
     * @return The string <CODE>str</CODE> with all occurrences of
     * the keys of <CODE>map</CODE> replaced with their values
     */
    public static String replace(String str, Hashtable map) {
        return replace (str, map, 0, str.length());
    }

    /**
     * Replace all occurrences of <CODE>search</CODE> with
     * <CODE>rep</CODE> in string buffer <CODE>buf</CODE>
     * between indices <CODE>start</CODE> (inclusive) and
     * <CODE>end</CODE> (exclusive).
     *
     * @param buf the string buffer to replace in
     * @param search the string to replace with another string
     * @param rep the string to replace the character with
     * @param start the starting index (inclusive) of the buffer to replace in
     * @param end the ending index (exclusive) of the buffer to replace in
     *
     */
    public static void replace (StringBuffer buf,
        String search, String rep, int start, int end) {
        
        int last = start;
        int diff = rep.length() - search.length();
        
        for (;;) {
            int i = buf.indexOf(search, last);
            last = i + search.length();
            if (i == -1 || last > end) {
                return;
            }
            buf.replace(i, last, rep);
            last = i + rep.length();
            end += diff;
        }
    }
}
