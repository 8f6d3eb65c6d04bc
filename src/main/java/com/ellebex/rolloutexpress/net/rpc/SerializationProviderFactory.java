/*
 * Builds the serialization provider used by RPC. The Java provider is constructed directly, while
 * the SOAP provider class is loaded by name through the application's implementation class loader
 * and created with its no-argument constructor, so the SOAP provider is only needed at runtime.
 * Each checked loading or construction failure is wrapped in an RPCException with the same
 * initialization message code.
 */
package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.net.NetMessageCode;

import java.io.IOException;

/**
 * This class is responsible for creating the appropriate
 * <code>SerializationProvider</code> for the application, based on its
 * type.
 */
public class SerializationProviderFactory {

    private static final String SOAP_SERIAL_PROVIDER_CLASS = 
     "com.ellebex.rolloutexpress.net.rpc.soap.SOAPSerializationProvider";


    static SerializationProvider createJavaProvider() {
        return new JavaSerializationProvider();
    }

    static SerializationProvider createSoapProvider(Application app) 
            throws RPCException {
        try {
            return (SerializationProvider)(app.getAppImplClassLoader().
                                           loadClass(SOAP_SERIAL_PROVIDER_CLASS)).newInstance();

        } catch (IOException ioe) {
            // Only getting the application's class loader can raise this, since loadClass and
            // newInstance do not declare IOException.
            throw new RPCException(NetMessageCode.RPC_ERR_INIT_SERIALIZER,
                                   ioe);
        } catch (ClassNotFoundException cnfe) {
            throw new RPCException(NetMessageCode.RPC_ERR_INIT_SERIALIZER,
                                   cnfe);
        } catch (InstantiationException ine) {
            throw new RPCException(NetMessageCode.RPC_ERR_INIT_SERIALIZER,
                                   ine);
        } catch (IllegalAccessException iae) {
            throw new RPCException(NetMessageCode.RPC_ERR_INIT_SERIALIZER,
                                   iae);
            
        }
    }

}
