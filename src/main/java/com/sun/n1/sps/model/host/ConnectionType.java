package com.sun.n1.sps.model.host;

import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;
import com.sun.n1.util.enum_.NoSuchEnumException;

public class ConnectionType extends EnumImpl {

    /* factory */

    private ConnectionType() {}

    private ConnectionType(String stringValue) {
        super(stringValue, FACTORY);
    }

    /* internals */

    public static class Factory extends EnumFactoryImpl {
        /**
         * Private, so FACTORY stays the only instance of this factory.
         */
        private Factory() {}

        /**
         * Same as getEnum() except that the result is cast to an instance
         * of this class.
         * @see #getEnum
         */
        public ConnectionType get(String stringValue) throws NoSuchEnumException {
            return (ConnectionType)getEnum(stringValue);
        }

        /**
         * Same as getEnum() except that the result is cast to an instance
         * of this class.
         * @see #getEnum
         */
        public ConnectionType get(int intValue) throws NoSuchEnumException {
            return (ConnectionType)getEnum(intValue);
        }

        private final static ConnectionType[] EMPTY_ARR = new ConnectionType[0];
        /**
         * Same as getAllEnums() except that it is cast to an instance of this
         * class.
         * @see #getAllEnums
         */
        public ConnectionType[] getAll() {
            return (ConnectionType[])getAllEnums(EMPTY_ARR);
        }
    }

    /**
     * FACTORY must stay above RAW, SSH and SSL. Static fields initialize in textual order, and
     * each constructor passes FACTORY to super.
     */
    public static final Factory FACTORY = new Factory();
    
    // Instances
    public static final ConnectionType RAW     = new ConnectionType("raw");
    /**
     * The lowercase strings are the values get(String) takes.
     */
    public static final ConnectionType SSH     = new ConnectionType("ssh");
    public static final ConnectionType SSL     = new ConnectionType("ssl");
    
}
