package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * A serializable reference to an RPC interface provided by a remote
 * <code>RPCManager</code>.  It keeps the name of the interface and the
 * address of the providing manager.
 *
 * You can then use this information to retrive a proxy to the
 * remote interface.
 */
public final class SerializableReference implements RPCSerializable {

    /** The fully qualified class name of the interface */
    private String interfaceName;
    /** is the address of the providing RPCManager */
    private RoxAddress address;
    /** used to override after deserialization to give us
        access to invoking a remote command */
    private transient RPCManager rpcManager;

    /**
     * Needed in order to serialize/deserialize class
     */
    private SerializableReference() 
    {
    } 

    /**
     * This class is created on the host providing the service.
     */
    SerializableReference (String interfaceName, RoxAddress address) 
    {
        // The manager is not set here. It comes only from setRPCManager or from deserialization.
        this.interfaceName = interfaceName;
        this.address = address;
    }

    /**
     * This retrieves the proxy to the implementing object executing on
     * a remote host for this interface.
     *
     * @exception RPCException if the interface class is not available
     *     locally or the service cannot be retrieved
     */
    public RPCInterface getReference() throws RPCException {
        try {
            // rpcManager is transient and is only filled after deserialization from an
            // RPCObjectInputStream or through setRPCManager. Otherwise it is null and this call
            // throws NullPointerException.
            return rpcManager.getService(address, getInterfaceClass());
        }catch (ClassNotFoundException cnfe) {
            throw new RPCException(NetMessageCode.RPC_SERIAL_REF_NO_LOCAL_CLASS,
                                   new String[]{cnfe.toString()});
        }
    }

    /**
     * Retrieves the class representing the implementing object on the
     * provider.
     */
    public Class getInterfaceClass() throws ClassNotFoundException {
        // The interface must be loadable from this class's loader on the local host, or
        // ClassNotFoundException results.
        return Class.forName(interfaceName);
    }

    void setRPCManager(RPCManager mgr) {
        rpcManager = mgr;
    }

    public String toString() {
        return "SerializedReference:" + interfaceName + "@" + address;
    }

    private void readObject(ObjectInputStream stream)
        throws IOException, ClassNotFoundException {

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("reading serializable ref" + stream, this);
        }
        stream.defaultReadObject();

        // Streams of any other type leave rpcManager null, so the reference can be read but not
        // used.
        if (stream instanceof JavaSerializationProvider.RPCObjectInputStream) {
            rpcManager = ((JavaSerializationProvider.RPCObjectInputStream)stream).getRPCManager();
            if ( Logger.isDebugEnabled(this) ) {
                Logger.debug("Initialized serializable ref with rpcManager", this); 
            }
        } 

    }


} //END: class SerializableReference
