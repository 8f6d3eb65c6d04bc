package com.ellebex.rolloutexpress.ui;

import java.io.OutputStream;

/**
 * Writes an object to an output stream in some output format.
 */
public interface Formatter {
    /**
     * Declared to throw any Exception, so callers must handle Exception itself.
     */
    public void write(Object object, OutputStream out) throws Exception;
}
