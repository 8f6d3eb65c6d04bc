package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * Synchronization requirements for the steps in a composite execution plan.
 *
 *
 */
public class ExecutionMode extends com.ellebex.util.enum_.Enum {

    /**
     * This must stay above PARALLEL and SERIES. Static fields are set in textual order, and their
     * constructor passes FACTORY, which would still be null if declared later.
     */
    public static final Factory FACTORY = new Factory();

    /**
     * Create an execution mode value without a name.
     */
    private ExecutionMode() {
        super();
    }

    /**
     * Create an execution mode value with the specified name.
     */
    private ExecutionMode(String stringValue) {
        super(stringValue, FACTORY);
    }

    //
    // Official values representing the different execution modes.
    //
    public static final ExecutionMode PARALLEL = new ExecutionMode("PARALLEL");
    public static final ExecutionMode SERIES   = new ExecutionMode("SERIES");

    /**
     * Creates specific execution mode objects.
     */
    public static class Factory extends EnumFactory {

        /**
         * Create a new factory to constrain the available types.
         */
        private Factory() {
            // The constructor is private, so FACTORY is the only instance.
            super();
        }

        /**
         * Get the execution mode with the specified name.
         */
        public ExecutionMode get(String value) throws NoSuchEnumException {
            return (ExecutionMode) getEnum(value);
        }

        /**
         * Get the execution mode with the specified value.
         */
        public ExecutionMode get(int value) throws NoSuchEnumException {
            return (ExecutionMode) getEnum(value);
        }

        /**
         * A shared zero-length array is handed to getAllEnums on every call. The result is cast to
         * ExecutionMode[].
         */
        private static final ExecutionMode[] EMPTY_ARR = new ExecutionMode[0];

        /**
         * Get all of the possible execution modes.
         */
        public ExecutionMode[] getAll() {
            return (ExecutionMode[]) getAllEnums(EMPTY_ARR);
        }
    }
}
