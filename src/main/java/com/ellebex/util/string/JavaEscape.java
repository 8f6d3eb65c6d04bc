package com.ellebex.util.string;

/**
 * Escape characters in a string the way Java string literals do.
 * <P> The backslash <EM>&#92;</EM> becomes two backslashes, tab, newline
 * and carriage return become <CODE>&#92;t</CODE>, <CODE>&#92;n</CODE> and
 * <CODE>&#92;r</CODE>, and other control characters as well as characters
 * outside ISO-8859-1 become a Unicode escape <CODE>&#92;uHHHH</CODE>.
 * All other characters are not modified, so escaped strings hold no line
 * breaks.
 */
public class JavaEscape implements Escape {

    private static final String ESCAPED = "\\\t\n\r\b\f\"'";
    private static final String CODES = "\\tnrbf\"'";

    public String escape(String str) {
        if (str == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            int code = ESCAPED.indexOf(c);
            if (code >= 0 && code < 4) {
                buffer.append(BACKSLASH).append(CODES.charAt(code));
            } else if (c < 0x20 || c > UnicodeEscape.MAX_ISO_8859_1) {
                String hex = Integer.toHexString(c);
                buffer.append(BACKSLASH).append('u');
                for (int j = hex.length(); j < 4; j++) {
                    buffer.append('0');
                }
                buffer.append(hex);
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
                continue;
            }
            i++;
            if (i >= str.length()) {
                throw PackageInfo.createBadJavaString(str, i);
            }
            c = str.charAt(i);
            int code = CODES.indexOf(c);
            if (code >= 0) {
                buffer.append(ESCAPED.charAt(code));
            } else if (c == 'u' && i + 4 < str.length()) {
                try {
                    buffer.append((char)Integer.parseInt(str.substring(i + 1, i + 5), 16));
                } catch (NumberFormatException ex) {
                    throw PackageInfo.createBadJavaString(str, i);
                }
                i += 4;
            } else {
                throw PackageInfo.createBadJavaString(str, i);
            }
        }
        return buffer.toString();
    }

    public static JavaEscape getGlobalInstance() {
        return ESCAPE;
    }

    private static final JavaEscape ESCAPE = new JavaEscape();
}
