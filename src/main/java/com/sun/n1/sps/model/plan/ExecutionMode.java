package com.sun.n1.sps.model.plan;

import com.ellebex.util.enum_.NoSuchEnumException;
import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;

/**
 * Identifies the type of ExecutionPlan.  Plans can be either Serial or Parallel.
 * The type of plan decides whether composite tasks are executed serially or in parallel.
 * If a composite task allows non-serial execution but the containing plan has SERIES
 * execution-mode, then no non-sibling tasks will be executed while a plan is already
 * being executed.  If a plan has execution-mode of PARALLEL, then composite tasks will
 * be executed in parallel, if possible.
 *
 *
 */
public class ExecutionMode
    extends EnumImpl
{
    /**
     * <code>ExecutionMode</code> factory.
     */
    public static final Factory FACTORY = new Factory();

    /**
     * Sub-tasks of a composite task will be excuted in parallel.
     */
    public static final ExecutionMode PARALLEL = new ExecutionMode("PARALLEL");

    /**
     * Sub-tasks of a composite task will be executed serially.
     */
    public static final ExecutionMode SERIES = new ExecutionMode("SERIES");

    /**
     * Construct an EnumImpl.  This is done by specific subclasses, so that
     * the static constants are set.
     */
    private ExecutionMode() { }

    /**
     * Construct a ExecutionMode with a specific <code>String</code> value.
     *
     * @param stringValue The String value for the new <code>ExecutionMode</code> object.
     */
    private ExecutionMode(final String stringValue) {
        // FACTORY is declared above PARALLEL and SERIES, so static initialization has already set
        // it when these constructors run. Declared below them, null would be passed here.
        super(stringValue, FACTORY);
    }

    /**
     * Factory class for <code>ExecutionMode</code>.
     */
    public static class Factory
        extends EnumFactoryImpl
    {
        /**
         * Default constructor.
         */
        private Factory() { }

        /**
         * Returns a <code>ExecutionMode</code> identified by the specified String value.
         *
         * @param stringValue The String representation of the object.
         * @return A <code>ExecutionMode</code>.
         * @exception NoSuchEnumException Thrown if the String does not correspond to
         *      a ExecutionMode.
         */
        public ExecutionMode get(final String stringValue)
            throws NoSuchEnumException
        {
            // The cast holds because only ExecutionMode's private constructor passes FACTORY.
            // Strings are matched exactly as defined, "SERIES" or "PARALLEL", and any other string
            // raises NoSuchEnumException.
            return (ExecutionMode) getEnum(stringValue);
        }

        /**
         * Returns a <code>ExecutionMode</code> identified by the specified int value.
         *
         * @param intValue The int representation of the object.
         * @return A <code>ExecutionMode</code>.
         * @exception NoSuchEnumException Thrown if the value does not correspond to
         *      a ExecutionMode.
         */
        public ExecutionMode get(final int intValue)
            throws NoSuchEnumException
        {
            // The same cast reasoning applies as for the String lookup. An int with no matching
            // mode raises NoSuchEnumException.
            return (ExecutionMode) getEnum(intValue);
        }

        /**
         * An empty array of ExecutionMode, used to generate a typed List.
         */
        private static final ExecutionMode[] EMPTY_ARR = new ExecutionMode[0];

        /**
         * Returns all available execution modes.  The modes are returned as an array
         * of <code>ExecutionMode</code>
         *
         * @return An array of <code>ExecutionMode</code> (possibly of length zero) that
         *      contains all the objects defined by this enumeration.
         */
        public ExecutionMode[] getAll() {
            // The shared zero-length array gives getAllEnums its element type, so the result can
            // be cast to ExecutionMode[]. No new array has to be allocated on each call.
            return (ExecutionMode[]) getAllEnums(EMPTY_ARR);
        }
    }
}
