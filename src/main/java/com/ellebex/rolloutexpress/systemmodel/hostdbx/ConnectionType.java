/*
 * Declares three connection type constants, raw, ssh and ssl, on a shared enum base class, with
 * one nested factory that looks them up by string or int value or returns them all as an array.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

public class ConnectionType extends com.ellebex.util.enum_.Enum 
{
    /**
     * The factory for all connection type objects
     */
    public static final Factory FACTORY;

    /**
     * ConnectionType used for RA connections to a host.
     */
    public static final ConnectionType RAW;
    public static final ConnectionType SSH;
    public static final ConnectionType SSL;

    private ConnectionType() { super(); } // satisfies compiler //
    
    private ConnectionType(String stringValue)
    {
        super(stringValue, FACTORY);
    }

    static
    {
        // The factory is created before the constants because each constant's constructor passes
        // FACTORY to the base class; built afterwards, they would all receive null.
        FACTORY = new Factory();

        RAW = new ConnectionType("raw");
        SSH = new ConnectionType("ssh");
        SSL = new ConnectionType("ssl");
    }

    public static class Factory extends EnumFactory
    {
        private Factory()
        {
            super();
        }

        public ConnectionType get(String stringValue)
        throws NoSuchEnumException
        {
            return (ConnectionType)getEnum(stringValue);
        }

        public ConnectionType get(int intValue)
        throws NoSuchEnumException
        {
            return (ConnectionType)getEnum(intValue);
        }

        /**
         * One shared zero-length array is handed to getAllEnums on every getAll call, so no new
         * empty array is built each time.
         */
        private static final ConnectionType[] EMPTY_ARR = new ConnectionType[0];

        public ConnectionType[] getAll()
        {
            return (ConnectionType[])getAllEnums(EMPTY_ARR);
        }
    }
}
