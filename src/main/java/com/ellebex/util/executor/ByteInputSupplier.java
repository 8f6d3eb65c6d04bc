package com.ellebex.util.executor;

import com.ellebex.util.threads.Context;

import java.io.ByteArrayInputStream;

/**
 * Utility class that provides a builtin input stream to an executed
 * commands standard input.
 */
public class ByteInputSupplier extends InputSupplier {

    /**
     * Create a new context to supply the specified byte array
     * as input.
     *
     * @param parent the parent context
     * @param process the process for which to supply input
     * @param input the input to supply
     */
    public ByteInputSupplier(Context parent, Process process, byte[] input) {
        // A null array passes a null stream to the supplier. Otherwise the array is wrapped, and
        // that wrapper is closed when supplying ends.
        super(parent, process, input == null ? null :new ByteArrayInputStream(input), true);
    }
}
