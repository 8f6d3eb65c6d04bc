package com.ellebex.rolloutexpress.ui.formatters;

import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.Formatter;
import com.ellebex.util.string.StringUtil;

import java.io.OutputStream;

/**
 * Converts the object to a string using the context's
 * converter handler
 *
 */
public class StringFormatter implements Formatter {

    private static final String NULL = "<null>";

    /**
     * Write the object to the output stream
     */
    public void write(Object src, OutputStream out) throws Exception {
        // Asks the converter handler for a String. If the handler returns something that is not a
        // String, the cast throws.
        String result = (String)Context.getConverterHandler().convert(
            src, String.class);
        // A null conversion result is printed as "<null>" rather than failing.
        if (result == null) {
            result = NULL;
        }

        result += StringUtil.LINE_SEPARATOR;
        out.write(result.getBytes());
    }

}
