package com.ellebex.util.string;

import com.ellebex.util.collections.CollectionUtil;

import java.util.Vector;

/**
 * Provides a utility for parsing and generating CSV (comma separated value)
 * and PSV (pipe separated value) entries.
 * <p/>
 * The compose functions take an array of strings and build a single line,
 * wrapping every value in the qualifier ('"') and doubling any qualifier
 * that appears inside a value.
 * <p/>
 * The split functions take a comma or pipe delimited line and return an
 * array of strings, one per field. A field that starts with the qualifier
 * may contain separators and doubled qualifiers; anything after its closing
 * qualifier up to the next separator is ignored.
 * <p/>
 * The PSV functions behave like the CSV ones, except that '|' is used
 * instead of ','.
 */
public final class CSVUtil {

    /**
     * not creatable
     */
    private CSVUtil() {
    }


    /**
     * Takes an array of strings, and composes a valid CVS line with
     * the qualifier and separator.
     *
     * @param qualifier - a char every value is wrapped in
     * @param separator - a char to separate values with
     * @param values    - an array of String values that are to be
     *                  composed
     * @return - a String that represents the values
     *         composed in a CVS string
     */
    public static String compose(char qualifier, char separator,
                                 String[] values) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            // append a separator if we've already appended stuff
            if (i > 0) {
                buffer.append(separator);
            }

            buffer.append(qualifier);

            // go through each char of the value
            String v = values[i];
            for (int j=0; j<v.length(); j++) {
                char c = v.charAt(j);
                if (c == qualifier) {
                    // if qualifier appears it it needs to be
                    // doubled
                    buffer.append(qualifier);
                }
                buffer.append(c);
            }

            buffer.append(qualifier);
        }
        return buffer.toString();
    }

    /**
     * Takes an array of strings, and composes a valid CVS line with
     * qualifiers ('"') and separators (',') always found
     *
     * @param values - an array of String values that are to be
     *               composed
     * @return - a String that represents the values
     *         composed in a CVS string
     */
    public static String composeCSV(String[] values) {
        return compose('"', ',', values);
    }

    /**
     * Takes an array of strings, and composes a valid CVS line with
     * qualifiers ('"') and separators ('|') always found
     *
     * @param values - an array of String values that are to be
     *               composed
     * @return - a String that represents the values
     *         composed in a CVS string
     */
    public static String composePSV(String[] values) {
        return compose('"', '|', values);
    }

    /**
     * Takes a CSV line of text, and splits it into component parts.
     * The format of the entries is described in the class comment.
     *
     * @param qualifier - The qualifier that makes a token exempt
     *                  from the separator
     * @param separator - The separator that denotes end of token without
     *                  calling a qualifier start or end
     * @param line      - the text line that is in the comma separated
     *                  format
     * @return an array of String[] that correspond to each section of text
     *         between the comma separations
     */
    public static String[] split(char qualifier, char separator,
                                 String line) {
        StringBuffer buffer = new StringBuffer();
        Vector v = new Vector();
        boolean lastIsSeparator = false;

        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);

            lastIsSeparator = false;
            if (c != qualifier) {
                // not qualified, so read until separator or end
                // of line
                //
                while (i < line.length()) {
                    c = line.charAt(i);
                    if (c == separator) {
                        lastIsSeparator = true;
                        break;
                    }
                    buffer.append(c);
                    i++;
                }
            } else {
                // is qualified, so shift past qualifier and read
                // until double qualifiers or unqualified separator
                // reached
                i++;
                while (i < line.length()) {
                    c = line.charAt(i);
                    if (c != qualifier) {
                        buffer.append(c);
                        i++;
                        continue;
                    } else {
                        // make sure we're not in the middle of a doubled
                        // up qualifier set
                        i++;
                        if (i < line.length()) {
                            if (line.charAt(i) == qualifier) {
                                // at a mid-doubled up, so output single
                                // and consume it
                                buffer.append(c);
                                i++;
                                continue;
                            }
                        }

                        // we're in a qualifier + next

                        // eat all fields until separator or
                        // end, even if quotes are mixed up
                        //
                        while (i < line.length()) {
                            if (line.charAt(i) == separator) {
                                lastIsSeparator = true;
                                break;
                            }
                            i++;
                        }
                        break;
                    }
                }

            }

            // add entry as we break out
            v.addElement(buffer.toString());
            buffer = new StringBuffer();
        }

        // special case - if last entry is a separator, then add
        // an extra blank vector for it
        if (lastIsSeparator) {
            v.addElement("");
        }

        // convert to string array and return
        return (String[]) CollectionUtil.mapClass(v,
                String[].class);
    }

    /**
     * Takes a CSV line of text, and splits it into component parts.
     * The format of the entries is described in the class comment.
     *
     * @param line - the text line that is in the comma separated
     *             format
     * @return an array of String[] that correspond to each section of text
     *         between the comma separations
     */
    public static String[] splitCSV(String line) {
        return split('"', ',', line);
    }

    /**
     * Take a PSV (piped separated value) line of text and return it
     * in an array. PSVs are the same thing as CSVs, but with '|'s
     * instead of commas.
     *
     * @param line - the line of text to parse
     * @return an array of Strings that is a pipe separated value
     */
    public static String[] splitPSV(String line) {
        return split('"', '|', line);
    }
}
