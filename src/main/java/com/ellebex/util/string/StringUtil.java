package com.ellebex.util.string;

import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Static string helpers.
 */
public final class StringUtil {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Key of the operands in the table returned by {@link #parse}.
     */
    private static final String UNTAGGED = "untagged";

    private StringUtil() {
    }

    /**
     * @return true if the string is null or empty
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * @return null for the empty string, otherwise the string unchanged
     */
    public static String normalizeEmpty(String str) {
        return isEmpty(str) ? null : str;
    }

    /**
     * Splits the string into all tokens of a {@link StringEscapedTokenizer}.
     */
    public static String[] split(String str, String delimiters, String escapes) {
        StringEscapedTokenizer tokenizer =
            new StringEscapedTokenizer(str, delimiters, escapes);
        Vector tokens = new Vector();
        while (tokenizer.hasMoreTokens()) {
            tokens.addElement(tokenizer.nextToken());
        }
        return (String[])tokens.toArray(new String[tokens.size()]);
    }

    /**
     * @return the text before and after the last separator; with no
     * separator, the empty string and the whole string
     */
    public static String[] split(String str, char separator) {
        int pos = str.lastIndexOf(separator);
        if (pos < 0) {
            return new String[] {"", str};
        }
        return new String[] {str.substring(0, pos), str.substring(pos + 1)};
    }

    /**
     * Parses command line arguments from index start on.  switches maps
     * each switch to an Integer count of the values that follow it.  The
     * result maps each given switch to a String[] of its values, and
     * "untagged" to the remaining operands in order.
     */
    public static Hashtable parse(String[] args, int start, Hashtable switches) {
        Hashtable result = new Hashtable();
        Vector untagged = new Vector();
        for (int i = start; i < args.length; i++) {
            Integer count = (Integer)switches.get(args[i]);
            if (count == null) {
                untagged.addElement(args[i]);
                continue;
            }
            int n = count.intValue();
            if (i + n >= args.length) {
                throw PackageInfo.createBadArgument(args[i], n, args.length - i - 1);
            }
            String[] values = new String[n];
            System.arraycopy(args, i + 1, values, 0, n);
            result.put(args[i], values);
            i += n;
        }
        result.put(UNTAGGED, untagged.toArray(new String[untagged.size()]));
        return result;
    }

    /**
     * @return tail if base is null or empty, else base, separator and tail
     */
    public static String extend(String base, String separator, String tail) {
        return isEmpty(base) ? tail : base + separator + tail;
    }

    public static String repeat(String str, int count) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < count; i++) {
            buffer.append(str);
        }
        return buffer.toString();
    }

    /**
     * Case-insensitive order, ties broken by case.
     */
    public static int compareDictionary(String s1, String s2) {
        return ResourceStringUtils.dictionaryCompare(s1, s2);
    }
}
