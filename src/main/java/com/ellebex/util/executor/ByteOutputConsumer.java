package com.ellebex.util.executor;

import com.ellebex.util.threads.Context;

import java.io.ByteArrayOutputStream;

/**
 * Class to consume and store output of an executed command.
 */
public class ByteOutputConsumer extends OutputConsumer {

    /**
     * Creates a new thread to consume and store an executed command's
     * standard out or standard error data.
     *
     * @param parent the parent thread context of which this
     *  thread will be a child
     * @param process the process from which to consume data
     * @param stdout the boolean indicating whether to consume stdout
     *  (true) or stderr (false)
     */
    public ByteOutputConsumer(Context parent, Process process, boolean stdout) {
        // Output is kept in memory. Closing a ByteArrayOutputStream has no effect, so getOutput
        // still works after the consumer closes it.
        super(parent, process, stdout, new ByteArrayOutputStream(), true);
    }

    /**
     * Gets the contents from this thread.
     *
     * @return byte array of the output stored internally
     *  and captured from the process.
     */
    public byte[] getOutput() {
        // Returns a copy of what has been captured so far. If called before the consumer finishes,
        // the output may be partial.
        return ((ByteArrayOutputStream) getOutputStream()).toByteArray();
    }    
}
