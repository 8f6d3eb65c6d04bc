package com.ellebex.rolloutexpress.ui.formatters;

import com.ellebex.rolloutexpress.ui.Formatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A formatter that can string multiple formatters together.
 * The "formatters" are serialized so that the output of one
 * feeds into the other.
 *
 */
public class SerialFormatter implements Formatter {

    private Vector mFormatters = new Vector();

    /**
     * Add a formatter to the list
     */
    public void addFormatter(Formatter formatter) {
        mFormatters.addElement(formatter);
    }

    /**
     * Write the object to the output stream
     */
    public void write(Object src, OutputStream out) throws Exception {
        // Every formatter except the last writes into an in-memory buffer, and those bytes become
        // the next formatter's src as a ByteArrayInputStream. Every formatter after the first must
        // therefore accept an InputStream. Only the last one writes to out. An empty list writes
        // nothing.
        for (Enumeration e = mFormatters.elements(); e.hasMoreElements(); ) {
            Formatter f = (Formatter)e.nextElement();
            if (e.hasMoreElements()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                f.write(src, buffer);
                buffer.close();
                src = new ByteArrayInputStream(buffer.toByteArray());
            } else {
                f.write(src, out);
            }
        }
    }

}
