package com.sun.n1.sps.model.executor;

import com.sun.n1.util.RPCSerializable;
import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;
import com.sun.n1.util.enum_.NoSuchEnumException;

/**
 * <p>Enumeration representing the status of a plan task.</p>.
 *
 */
public class TaskStatus extends EnumImpl implements RPCSerializable {
    /**
     * Only this nested class's private constructor can create a factory, and FACTORY is the one
     * instance created.
     */
    public static class Factory extends EnumFactoryImpl {
        private Factory() {
            super(8);
        }

        public TaskStatus get(String value) throws NoSuchEnumException {
            return (TaskStatus) getEnum(value);
        }

        public TaskStatus get(int value) throws NoSuchEnumException {
            return (TaskStatus) getEnum(value);
        }

        private static final TaskStatus[] EMPTY_ARR = new TaskStatus[0];
        public TaskStatus[] getAll() { return (TaskStatus[]) getAllEnums(EMPTY_ARR); }      
    }
    
    /**
     * FACTORY is declared before the eight statuses so that it is non-null when their constructors
     * pass it to super.
     */
    public static final Factory FACTORY = new Factory();

    /** Task not started. */
    public static final TaskStatus NOT_STARTED = new TaskStatus("Not Started");
    /** Preflight is running. */
    public static final TaskStatus PREFLIGHT_RUNNING = new TaskStatus("Preflight Running");
    /** Deployment is running. */
    public static final TaskStatus DEPLOYMENT_RUNNING = new TaskStatus("Deployment Running");
    /** Task is complete and has no errors nor warnings. */
    public static final TaskStatus COMPLETE = new TaskStatus("Complete");
    /** Task is complete but has warnings. */
    public static final TaskStatus COMPLETE_WARNINGS = new TaskStatus("Complete With Warnings");
    /** Task is incomplete because it was aborted. */
    public static final TaskStatus INCOMPLETE_ABORT = new TaskStatus("Incomplete - Aborted");
    /** Task is incomplete because it timed out. */
    public static final TaskStatus INCOMPLETE_TIMEOUT = new TaskStatus("Incomplete - Timed Out");
    /** Task is incomplete because it encountered a fatal error. */
    public static final TaskStatus INCOMPLETE_ERROR = new TaskStatus("Incomplete - Error");


    /**
     * The whole string is the lookup key, spaces and dash included, so get("Incomplete - Aborted")
     * returns INCOMPLETE_ABORT.
     */
    private TaskStatus(String stringValue) {
        super(stringValue, FACTORY);
    }

    private TaskStatus() {
    }
}
