package com.ellebex.rolloutexpress.ui.formatters;

import com.ellebex.rolloutexpress.ui.Formatter;

import java.io.OutputStream;

/**
 * Simply consumes all of the data
 *
 */
public class SinkFormatter implements Formatter {

    /**
     * Write the object to the output stream
     */
    public void write(Object src, OutputStream out) {
        // we consume all the data and end here
    }

}
