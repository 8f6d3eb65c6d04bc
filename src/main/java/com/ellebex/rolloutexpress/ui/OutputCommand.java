package com.ellebex.rolloutexpress.ui;

import java.io.OutputStream;

/**
 * Implemented by commands that generate some kind of
 * output and want to use the standard framework output
 * handling for writing the results.
 */
public interface OutputCommand extends Command {
    /**
     * Sets the output stream
     */
    public void setOutputStream(OutputStream out);
}
