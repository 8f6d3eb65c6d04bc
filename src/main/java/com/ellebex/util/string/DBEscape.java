package com.ellebex.util.string;

/**
 * Escape characters in a String so it can be stored in the database.
 * Characters escaped are those typically not allowed in a database.
 * <P> This escaping mechanism escapes the following characters
 * <UL>
 * <LI><EM>0x00 - 0x1f</EM> - Control characters that are not whitespace
 * <LI>&#123 - Open brackets
 * <LI>&#33 - The escape sequence character (doubled)
 * <LI>&#92 - The Java escape sequence character
 * <LI><EM>0x80 - 0xffff</EM> - Unprintables and non-valid characters
 * </UL>
 *
 */

public class DBEscape implements Escape {

    /**
     * The largest control character to escape, which is <EM>0x1f</EM>.
     * All non-whitespace control characters less than or equal to this
     * value will be escaped.
     */
    private static final char MAX_CONTROL = '\u001f';

    /**
     * The largest printable character, which is <EM>0x7f</EM>.
     * All characters greater than this value will be escaped.
     */
    private static final char MAX_PRINTABLE = '\u007f';

    /**
     * The escape sequence character.  All characters that are escaped
     * will be output as escape sequence characters followed by
     * the correct escape sequence.
     */
    private static final char ESCAPE_CHAR = '!';

    public String escape(String str) {
        if (str == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer(str.length());

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);

            if ((c <= MAX_CONTROL && !Character.isWhitespace(c)) ||
                 c > MAX_PRINTABLE ||
                 c == '{' ||
                 c == '\\'             ) {
                buffer.append(ESCAPE_CHAR);
                buffer.append('u');
                String h = Integer.toHexString(c);
                for (int j=4-h.length(); j>0; j--) {
                    buffer.append('0');
                }
                buffer.append(h);
            } else if (c == ESCAPE_CHAR) {
                buffer.append(ESCAPE_CHAR);
                buffer.append(ESCAPE_CHAR);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    public String unescape(String str) {
        if (str == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer(str.length());

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != ESCAPE_CHAR) {
                buffer.append(c);
            } else {
                // Next character
                i++;
                if (i >= str.length()) {
                    throw PackageInfo.createBadDBString(str, i);
                }
                c = str.charAt(i);

                if (c == ESCAPE_CHAR) {
                    buffer.append(ESCAPE_CHAR);
                } else if (c == 'u') {
                    // Get the next 4 characters
                    i++;
                    if (i + 4 > str.length()) {
                        throw PackageInfo.createBadDBString(str, i);
                    }
                    try {
                        c = (char) Integer.parseInt(str.substring(i, i + 4), 16);
                    } catch (NumberFormatException ex) {
                        throw PackageInfo.createBadDBString(str, i);
                    }
                    buffer.append(c);
                    // Skip the next 3
                    i += 3;
                } else {
                    throw PackageInfo.createBadDBString(str, i);
                }
            }
        }
        return buffer.toString();
    }

    public static DBEscape getGlobalInstance() {
        return ESCAPE;
    }

    private static final DBEscape ESCAPE = new DBEscape();
}
