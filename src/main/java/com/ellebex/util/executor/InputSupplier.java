package com.ellebex.util.executor;

import com.ellebex.util.threads.Context;

import java.io.InputStream;

/**
 * Supplies an input stream to the executing process.  Closes that
 * stream if requested to do so.  This simply forwards the stream from the 
 * <code>InputStream</code> passed to the constructor to
 * the <code>OutputStream</code> acquired from the Process
 * given to the constructor.<p>
 * 
 */
public class InputSupplier extends StreamContext {

    /**
     * Creates a context for an input supplier for an existing 
     * Process.
     *
     * @param parent the parent context of which this supplier is a child
     *  context
     * @param process the process to which to relate to this input supplier
     * @param input the stream to forward to the process' standard in 
     *  or null if no input is to be given
     * @param closeInput boolean indicating that the input stream should
     *  be closed upon completion of the supplier.
     */
    public InputSupplier(Context parent, Process process, InputStream input, 
                         boolean closeInput) {
        // The process's stdin is reached through getOutputStream() and is always closed when
        // supplying ends, so the child sees end of input. The caller's stream is closed only if
        // closeInput is set.
        super("input", parent, input, closeInput, 
              process.getOutputStream(), true);
    }
    
}
