package com.ellebex.util.executor;

import com.ellebex.util.threads.Context;

import java.io.OutputStream;

/**
 * Consumes the standard output or standard error of an executing process.
 */
public class OutputConsumer extends StreamContext {

    /**
     * Creates a context for an output consumer for an existing 
     * Process.
     *
     * @param parent the parent context of which this consumer is a 
     *  child context
     * @param process the process to which to relate to this output
     *  consumer
     * @param stdout a boolean indicating whether this thread should
     *  consume the process' standard out (true) or standard error (false)
     * @param output the stream to consume the command's output or null if
     *  none is to be given
     * @param closeOutput boolean indicating that the output stream should
     *  be closed upon completion of the consumer
     */
    public OutputConsumer(Context parent, Process process, boolean stdout,
                          OutputStream output, boolean closeOutput) {
        // The process's stdout is its getInputStream(). The process-side stream is always closed
        // when done, and the caller's stream only if closeOutput is set.
        super((stdout ? "output" : "error"), parent, 
              (stdout ? process.getInputStream() : process.getErrorStream()),
              true, output, closeOutput);
    }
}
