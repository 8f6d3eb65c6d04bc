package com.ellebex.util.string;

/**
 * Escape characters in a string using emacs escaping.  This class
 * design for those strings that are passed to/from a shell executing
 * within emacs.
 * <P> Escaping is performed by converting all control characters
 * (<EM>ASCII 0x00-0x1f</EM>) into a backslash <EM>&#92</EM> plus
 * an ASCII character within the range 0x40-0x5f, which is generated
 * by adding 0x40 to the control character.  All other characters are
 * not modified.
 * The main reason why control characters are escaped is that they
 * are often used by emacs or the shell and so the application
 * will not receive these characters.  Furthermore, they exhibit
 * one feature in that they cannot be entered into a string in emacs
 * unless they are escaped first.
 * Note that the backslash character <EM>&#92</EM> MUST also be escaped,
 * as two backslashes.  If a string has three backslashes in
 * a row, the first and second backslash will be considered an escaped token
 * and the third will begin a new escaped token.
 *
 */
public class EmacsEscape implements Escape {

    /**
     * The base character added to a control character to form its
     * escape sequence.
     */
    public static final char BASE = '@';

    public String escape(String str) {
        if (str == null) {
            return null;
        }

        StringBuffer buffer = new StringBuffer(str.length());

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);

            if (c == BACKSLASH) {
                buffer.append(BACKSLASH);
                buffer.append(BACKSLASH);
            } else if (c >= 0 && c <= 0x1f) {
                buffer.append(BACKSLASH);
                buffer.append((char) (c + 64));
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

            if (c != BACKSLASH) {
                buffer.append(c);
            } else {
                i++;
                if (i >= str.length()) {
                    throw PackageInfo.createBadEmacsString(str, i);
                }
                c = str.charAt(i);
                if (c == BACKSLASH) {
                    buffer.append(BACKSLASH);
                } else {
                    int code = c - 64;
                    if (code < 0 || code > 0x1f) {
                        throw PackageInfo.createBadEmacsString(str, i);
                    }
                    buffer.append((char) code);
                }
            }
        }
        return buffer.toString();
    }

    public static EmacsEscape getGlobalInstance() {
        return ESCAPE;
    }

    private static final EmacsEscape ESCAPE = new EmacsEscape();
}
