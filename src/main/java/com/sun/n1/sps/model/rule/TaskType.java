package com.sun.n1.sps.model.rule;

import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;
import com.sun.n1.util.enum_.NoSuchEnumException;

/**
 * Task type code that is used with condition metadata to filter on condition
 * type.
 */
public final class TaskType extends EnumImpl {

    /**
     * <code>TaskType</code> factory.
     */
    public static final Factory FACTORY = new Factory();

    /**
     * ignore task type
     */
    public static final TaskType IGNORE_TASK_TYPE = new TaskType("0x0");

    /**
     * preflight task
     */
    public static final TaskType PREFLIGHT_TASK_TYPE = new TaskType("0x1");

    /**
     * run task
     */
    public static final TaskType RUN_TASK_TYPE = new TaskType("0x2");

    /**
     * Construct an EnumImpl.  This is done by specific subclasses, so that
     * the static constants are set.
     */
    private TaskType() { }

    /**
     * Construct a TaskType event with a specific <code>String</code> value.
     */
    private TaskType(final String stringValue) {
        // FACTORY is declared first, so static initialization has set it before any constant
        // reaches this call.
        super(stringValue, FACTORY);
    }

    /**
     * Factory class for <code>TaskType</code>.
     */
    public static class Factory
        extends EnumFactoryImpl
    {

        /**
         * Default constructor.
         */
        private Factory() { }

        /**
         * Returns a <code>TaskType</code> identified by the specified String value.
         *
         * @param stringValue The String representation of the object.
         */
        public TaskType get(final String stringValue)
            throws NoSuchEnumException
        {
            // Lookup matches the constructor strings: "0x1" gives PREFLIGHT_TASK_TYPE and "0x2"
            // gives RUN_TASK_TYPE. Unmatched text raises NoSuchEnumException. The cast holds since
            // only TaskType passes FACTORY.
            return (TaskType) getEnum(stringValue);
        }

        /**
         * Returns a <code>TaskType</code> identified by the specified int value.
         *
         * @param intValue The int representation of the object.
         */
        public TaskType get(final int intValue)
            throws NoSuchEnumException
        {
            // An unmatched int raises NoSuchEnumException.
            return (TaskType) getEnum(intValue);
        }

        /**
         * An empty array of TaskType, used to generate a typed List.
         */
        private static final TaskType[] EMPTY_ARR = new TaskType[0];

        /**
         * Returns all the available events in an array.
         */
        public TaskType[] getAll() {
            // The zero-length array supplies the element type for the TaskType[] cast.
            return (TaskType[]) getAllEnums(EMPTY_ARR);
        }
    }
}
