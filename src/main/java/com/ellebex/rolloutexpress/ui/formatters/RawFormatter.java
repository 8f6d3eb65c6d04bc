package com.ellebex.rolloutexpress.ui.formatters;

import com.ellebex.rolloutexpress.ui.Formatter;
import com.ellebex.rolloutexpress.ui.converters.Object2String;
import com.ellebex.util.string.StringUtil;

import java.io.OutputStream;

/**
 * Simply writes out the object as a string.
 *
 */
public class RawFormatter implements Formatter {

    private static final String NULL = "<null>";

    /**
     * Write the object to the output stream
     */
    public void write(Object src, OutputStream out) throws Exception {
        String string;
        if (src == null) {
            string = NULL;
        } else {
            string = Object2String.convert(src);
        }

        // The text is encoded with the platform default charset. Every write ends with a line
        // separator, so null gives "<null>" plus a newline.
        out.write((string + StringUtil.LINE_SEPARATOR).getBytes());
    }

}
