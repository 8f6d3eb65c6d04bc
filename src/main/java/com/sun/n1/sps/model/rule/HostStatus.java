package com.sun.n1.sps.model.rule;

import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;
import com.sun.n1.util.enum_.NoSuchEnumException;

/**
 * Host status code that is used with condition metadata to filter
 * on host status.
 */
public final class HostStatus extends EnumImpl {

    /**
     * <code>HostStatus</code> factory.
     */
    public static final Factory FACTORY = new Factory();

    /**
     * ignore host status
     */
    public static final HostStatus IGNORE_HOST_STATUS = new HostStatus("0x0");

    /**
     * Success.
     */
    public static final HostStatus SUCCESS = new HostStatus("1");

    /**
     * Fail.
     */
    public static final HostStatus FAILURE = new HostStatus("2");

    /**
     * In progress.
     */
    public static final HostStatus INPROGRESS = new HostStatus("3");

    /**
     * Construct an EnumImpl.  This is done by specific subclasses, so that
     * the static constants are set.
     */
    private HostStatus() { }

    /**
     * Construct a HostStatus event with a specific <code>String</code> value.
     */
    private HostStatus(final String stringValue) {
        // FACTORY precedes the constants in declaration order, so it is already set here during
        // static initialization.
        super(stringValue, FACTORY);
    }

    /**
     * Factory class for <code>HostStatus</code>.
     */
    public static class Factory
        extends EnumFactoryImpl
    {

        /**
         * Default constructor.
         */
        private Factory() { }

        /**
         * Returns a <code>HostStatus</code> identified by the specified String value.
         *
         * @param stringValue The String representation of the object.
         */
        public HostStatus get(final String stringValue)
            throws NoSuchEnumException
        {
            // Lookup matches the constructor strings exactly: "1" gives SUCCESS and "0x0" gives
            // IGNORE_HOST_STATUS. Any other text raises NoSuchEnumException. The cast holds since
            // only HostStatus passes FACTORY.
            return (HostStatus) getEnum(stringValue);
        }

        /**
         * Returns a <code>HostStatus</code> identified by the specified int value.
         *
         * @param intValue The int representation of the object.
         */
        public HostStatus get(final int intValue)
            throws NoSuchEnumException
        {
            // An unmatched int raises NoSuchEnumException.
            return (HostStatus) getEnum(intValue);
        }

        /**
         * An empty array of HostStatus, used to generate a typed List.
         */
        private static final HostStatus[] EMPTY_ARR = new HostStatus[0];

        /**
         * Returns all the available events in an array.
         */
        public HostStatus[] getAll() {
            // The zero-length array supplies the element type for the HostStatus[] cast.
            return (HostStatus[]) getAllEnums(EMPTY_ARR);
        }
    }
}
