package com.ellebex.util.string;

/**
 * Escape characters in a String by converting characters that
 * are not element of the ISO-8859-1 (Latin-1) character set
 * to a Unicode escape sequence.
 * <P> This escaping mechanism escapes characters in the range
 * <EM>0x100 - 0xffff</EM> using a Unicode escape sequence.
 * Characters in the range <EM>0x00 - 0xff</EM> are not escaped.  Escaped
 * characters are converted to a Unicode escape sequence <UL>
 * <LI>Backslash <EM>&#92</EM>
 * <LI>Character 'u'
 * <LI>4 hexidecimal characters [0-9a-f] representing the Unicode
 * character <EM>0xHHHH</EM>, where <EM>H</EM> denotes a hexidecimal
 * value.
 * </UL>
 * <P> This escaping mechanism does NOT strip off leading and trailing white
 * space.
 * <P> This class does not do any special handling for the '\t', '\n',
 * or '\r' characters.
 *
 */

public class UnicodeEscape implements Escape {

    /**
     * The beginning of the escape sequence.
     */
    private static final String UNICODE_ESCAPE_PREFIX = "\\u";
    /**
     * The maximum character to escape when escaping the range
     * 0-<CODE>MAX_ISO_8859_1</CODE>.  The character <EM>0xff</EM> is the last
     * character to be considered an element of the ISO-8859-1 character set.
     */
    public static final int MAX_ISO_8859_1 = 0xff;
  
    public String escape(String str) {
        return escape(str, MAX_ISO_8859_1 + 1, 0xffff);
    }

    public String escapeAllCharacters(String str) {
        return escape(str, 0, 0xffff);
    }

    /**
     * Escape all Unicode characters within a certain Unicode
     * range specified by user.
     *
     * @param str The string to escape
     * @param firstUnicodeChar The character to start escaping
     * (inclusive)
     * @param lastUnicodeChar The character to end escaping (inclusive)
     *
     * @return The escaped string or null if the input
     * string is null
     *
     * @see #escape(String)
     */
    public String escape(String str, int firstUnicodeChar,
                         int lastUnicodeChar) {
        if (str == null) {
            return null;
        }

        StringBuffer escaped = new StringBuffer();

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if ((ch >= firstUnicodeChar) && (ch <= lastUnicodeChar)) {
                escaped.append(UNICODE_ESCAPE_PREFIX);
                // Pad the hex value to four digits
                String hex = Integer.toHexString(str.charAt(i));
                int numToPad = 4 - hex.length();
                for (int j=0; j<numToPad; j++) {
                    escaped.append("0");
                }
                escaped.append(hex);
            } else {
                escaped.append(ch);
            }
        }    
        return escaped.toString();
    }

    public String unescape(String str) {
        return unescape(str, 0, 0xffff);
    }

    /**
     * Unescape characters within a specific range that have
     * been escaped using the Unicode escape sequence.
     *
     * @param str The fully Unicode escaped string
     * @param firstUnicodeChar The first character in the range of characters
     *        to unescape (inclusive)
     * @param lastUnicodeChar The last character in the range of characters
     *        to unescape (inclusive)
     *
     * @return The unescaped string or null if the string
     * is null
     *
     * @see #unescape(String)
     */
    public String unescape(String str, int firstUnicodeChar,
                           int lastUnicodeChar) {
      
        if (str == null) {
            return null;
        }
        StringBuffer unescaped = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c1 = str.charAt(i);
            if (c1 != UNICODE_ESCAPE_PREFIX.charAt(0)) {
                unescaped.append(c1);
            } else {
                // Next character
                if (i + 1 >= str.length()) {
                    unescaped.append(c1);
                } else {
                    char c2 = str.charAt(i+1);
                    if (c2 != UNICODE_ESCAPE_PREFIX.charAt(1)) {
                        unescaped.append(c1);
                    } else {
                        // Get next 4 characters since we have backslash and u
                        if (i + 6 > str.length()) {
                            unescaped.append(c1);
                            continue;
                        }
                        int intChar = 0;
                        try {
                            intChar = Integer.parseInt(str.
                                substring(i + 2, i + 6), 16);
                        } catch (NumberFormatException ex) {
                            unescaped.append(c1);
                            continue;
                        }
                        char nextChar = (char) intChar;
                        if ((nextChar < firstUnicodeChar) 
                            || (nextChar > lastUnicodeChar)) {
                            unescaped.append(c1);
                        } else {
                            unescaped.append(nextChar);
                            // Skip the next 5
                            i += 5;
                        }
                    }
                }
            }
        }
        return unescaped.toString();
    }

  
    public static UnicodeEscape getGlobalInstance() {
        return ESCAPE;
    }

    /**
     * Our single instance
     */
    private static final UnicodeEscape ESCAPE = new UnicodeEscape();
}
