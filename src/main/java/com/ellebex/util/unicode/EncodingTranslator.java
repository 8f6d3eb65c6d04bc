/*
 * Maps platform encoding names to names Java accepts, so callers such as the cached output stream
 * filter can pass the result to Charset.forName; the lookup table is filled on first use.
 */
package com.ellebex.util.unicode;

import java.util.Hashtable;

/**
 * Maps platform-specific encoding names to names Java understands.
 */
public class EncodingTranslator {
    private static Hashtable sEncodings;

    public static String translate(String inSuggestedEncoding) {
        // The table is built on the first call, so callers need no setup step.
        if ( null == sEncodings ) {
            initEncodings();
        }
        String actualEncoding = (String)sEncodings.get(inSuggestedEncoding);
        // Names not in the table pass through unchanged; for example "PCK" gives "Shift_JIS",
        // while "UTF-8" comes back as "UTF-8".
        if ( null == actualEncoding ) {
            actualEncoding = inSuggestedEncoding;
        }
        return actualEncoding;
    }

    private static void initEncodings() {
        sEncodings = new Hashtable();
        sEncodings.put("eucJP-open", "EUC-JP");
        sEncodings.put("EUC-JP-LINUX", "EUC-JP");
        sEncodings.put("ISO8859-2", "ISO-8859-2");
        sEncodings.put("ISO8859-5", "ISO-8859-5");
        sEncodings.put("ISO8859-6", "ISO-8859-6");
        sEncodings.put("ISO8859-7", "ISO-8859-7");
        sEncodings.put("ISO8859-8", "ISO-8859-8");
        sEncodings.put("ISO8859-9", "ISO-8859-9");
        sEncodings.put("ISO8859-13", "ISO-8859-13");
        sEncodings.put("ansi-1251", "CP1251");
        sEncodings.put("PCK", "Shift_JIS");
        sEncodings.put("8859_1", "ISO-8859-1");
    }
}
