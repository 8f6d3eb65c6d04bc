package com.ellebex.rolloutexpress.net.rpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * A base SerializationProvider.
 *
 *
 */
public abstract class SerializationProvider {

    /**
     * Protected, so only subclasses are constructed. The factory creates the SOAP subclass
     * reflectively through newInstance, so that subclass needs an accessible no-argument
     * constructor.
     */
    protected SerializationProvider() { }

    /**
     * Initialize the provider.
     *
     * @param mgr the RPCManager used for looking up other remote
     * services.
     */
    protected abstract void initialize(RPCManager mgr) throws RPCException;

    /**
     * validate that the interface meets the requirements to be
     * used to expose services via the RPCFacility.
     * <p>
     * Validation rules are specific to the serialization protocol
     * being used.  This includes saying what protocol specific
     * interfaces the exposed service interface should extend as
     * well as saying how beans should be used across the wire.
     *
     * @param intf the interface to be validated.
     *
     * @exception RPCException if the interface does not meet
     * the rules for remotely exposed interfaces.
     */
    protected abstract void validateInterface(Class intf)
            throws RPCException;

    /**
     * Before marshalling and unmarhalling an interface using
     * this provider, this load will be called for every expected
     * type of class as well as every exception the method can throw
     * so that dispatch can happen properly.
     *
     * @param classes an array of classes (beans and exceptions) that
     *        represent the parameters and exceptions thrown by the 
     *        methods of this interface
     */
    protected abstract void registerClasses(Class[] classes) throws RPCException;

    /**
     * Serialize a method call.
     *
     * @param targetName the name that the target is registered as at its
     * location.
     * @param methodName the name of the method being invoked
     * @param parameterTypes the types of the parameters for the specific
     *        invocation. This should be used to distinguish between
     *        overloaded and polymorphic types where multiple method signatures
     *        may have the same method name.
     * @param parameters the parameters for this method. This should match the
     *        same length as parameterTypes
     * @param context the context of the call
     * @param os the stream this method is saved to
     */
    protected abstract void marshall (String targetName, String methodName,
                                      Class[] parameterTypes, Object[] parameters,
                                      Context context, OutputStream os)
        throws IOException;

    /**
     * Marshall a Result object
     *
     * @param result the object to marshall
     * @param os the outputStream to marshall it to.
     */
    protected abstract void marshall(Result result, OutputStream os)
        throws IOException;

    /**
     * unmarshall an input stream as a command.
     *
     * @param is the inputStream to read the command from
     */
    protected abstract Command unmarshallCommand(InputStream is)
            throws Exception;

    /**
     * unmarshall an input stream as a result
     */
    protected abstract Object unmarshallResult(InputStream is)
            throws RPCException;

    /**
     * Serialize an object to support the storage services.
     *
     * @param name the name to save the object to.
     * @param value the object to save
     * @param os the writer the object is written to
     */
    protected abstract void serializeObject(String name, Object value, Writer os)
            throws RPCException;
    /**
     * Deserialize an object to support the storage services.
     *
     * @param name the name that the object is saved under
     * @param is the stream to read the object from
     *
     * @return the object read from the stream
     */
    protected abstract Object
            deSerializeObject(String name, Reader is)
            throws RPCException;

    /**
     * Prepare a CommandException to be serialized remotely.
     *
     * @param e the exception to be readied to throw.
     */
    protected static void readyToSerialize(CommandException e){
        // A shared static hook, so each concrete provider prepares an exception the same way
        // before writing it.
        e.readyToSerialize();
    }

    /**
     * Initializes a reference with the RPCManager used to retrieve
     * the remote service.
     */

    protected static void initSerializableRef(SerializableReference ref,
                                              RPCManager mgr) {
        // setRPCManager is package-private. This protected static is the route by which providers
        // in other packages, such as the SOAP provider's subpackage, attach a manager to
        // deserialized references. Without it, getReference on such a reference would hit a null
        // manager.
        ref.setRPCManager(mgr);
    }

}
