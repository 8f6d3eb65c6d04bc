package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.command.ClientRequest;
import com.ellebex.rolloutexpress.net.command.ProtocolException;
import com.ellebex.rolloutexpress.net.command.RequestReply;
import com.ellebex.rolloutexpress.net.command.ServerRequest;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.net.transport.TransportInfo;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Set;

/**
 * This class is the interface to the RPC sub system. Using this class,
 * the components can expose their services to remote locations and also
 * query the remote system's services.
 *
 */
public class RPCManager extends RequestReply {

    private boolean sendContexts = false;
    private boolean acceptContextOnServerEndpoint = false;

    private ContextManager ctxManager;
    private AccessControlProvider acProvider;
    private Hashtable serviceTable = null;
    private SerializationProvider provider;
    private SerializationProvider soapSerializationProvider;
    private final InheritableThreadLocal invokerAddress = new InheritableThreadLocal();
    private final InheritableThreadLocal invokerTransportInfo = new InheritableThreadLocal();
    private final InheritableThreadLocal mInvokedInterfaceName = new InheritableThreadLocal();
    private final InheritableThreadLocal mInvokedMethodSignature = new InheritableThreadLocal();

    private RPCManager(NetSubsystem nss) throws ConfigurationException {
        super(nss);
        ctxManager = new ContextManager();
        serviceTable = new Hashtable();
        try {
            soapSerializationProvider = SerializationProviderFactory.
                    createSoapProvider(nss.getApplication());
            soapSerializationProvider.initialize(this);
            provider = SerializationProviderFactory.createJavaProvider();
            provider.initialize(this);
            RPCServices rpcServices = new RPCServicesImpl(this);
            registerService(RPCServices.class, rpcServices);
        } catch (RPCException re) {
            if (Logger.isErrorEnabled(this))
                Logger.error("Could not initialize RPC services", re,
                             this);
            throw new ConfigurationException("net.rpc.init_failed", re);
        }
        if (Logger.isInfoEnabled(this))
            Logger.info("Initialized RPCManager with serializer:" +
                        provider, this);
    }

    /**
     * Returns the RPCManager instance to be used for MS to MS requests.
     * @param An instance of the NetSubsystem.
     */
    public static RPCManager createRPCForMS(NetSubsystem nss)
            throws ConfigurationException {
        RPCManager rpc = new RPCManager(nss);
        rpc.acceptContextOnServerEndpoint = true;
        return rpc;
    }

    /**
     * Returns the RPCManager instance to be used for Node requests.
     * @param An instance of the NetSubsystem.
     */
    public static RPCManager createRPCForNode(NetSubsystem nss)
            throws ConfigurationException {
        return new RPCManager(nss);
    }

    /**
     * Returns the RPCManager instance to be used for CLI to MS requests.
     * @param An instance of the NetSubsystem.
     */
    public static RPCManager createRPCForClient(NetSubsystem nss)
            throws ConfigurationException {
        RPCManager rpc = new RPCManager(nss);
        rpc.sendContexts = true;
        return rpc;
    }

    /**
     * Returns the RPCManager instance to be used for testing purposes.
     * @param An instance of the NetSubsystem.
     */
    public static RPCManager createRPCForTest(NetSubsystem nss)
            throws ConfigurationException {
        RPCManager rpc = new RPCManager(nss);
        rpc.sendContexts = nss.getRPCSendContext();
        rpc.acceptContextOnServerEndpoint = nss.getRPCAcceptContextOnServerEndpoint();
            if (Logger.isDebugEnabled(RPCManager.class)) {
        Logger.debug("sendCtx:" + rpc.sendContexts + ":acptCtx:" +
                     rpc.acceptContextOnServerEndpoint, RPCManager.class);
            }
        return rpc;
    }

    public ContextManager getContextManager() {
        return ctxManager;
    }

    public RoxAddress getInvokerAddress() {
        RoxAddress ra = (RoxAddress) invokerAddress.get();
        return ((ra == null) ? RoxAddress.local : ra);
    }

    public TransportInfo getInvokerTransportInfo() {
        TransportInfo info = (TransportInfo) invokerTransportInfo.get();
        if (info == null) {
            return TransportInfo.LOCAL;
        }
        return info;
    }

    public String getInvokedInterfaceName() {
        return (String)mInvokedInterfaceName.get();
    }

    public String getInvokedMethodSignature() {
        return (String)mInvokedMethodSignature.get();
    }

    /**
     * Returns the service which implements the interface <code>interfaceClass
     * </code>. The <code>ra</code> contains the address of the machine 
     * on which the service is intended to run. The interfaceClass should 
     * extend the 
     * <code>RPCInterface</code> class. The caller can cast 
     * the object returned from this method to the intefaceClass in order
     * to API the service. If the service does not exist,
     * the <code>ServiceUnavailableException</code> is thrown.
     *
     * @param ra The remote address on which the particular 
     * service is running.
     * @param interfaceClass The class that represents the API implemented by 
     * the remote service.
     * @returns An object that implements the remote interface. The caller
     * should cast this object to the interfaceClass.
     * @throws ServiceUnavailableException if the service is not found to have
     * been registered.
     * @see ServiceUnavailableException
     * @see RoxAddress
     * @see RPCInterface
     */
    public RPCInterface getService(RoxAddress ra,
                                   Class interfaceClass)
            throws RPCException {
        if (ra == null)
            throw new RPCException(NetMessageCode.RPC_ROXADDRESS_NULL);
        provider.validateInterface(interfaceClass);

        /*
         * Check if the interface class being queried for is the RPCServices class.
         * if yes, just create an instance of the proxy and return. else
         * check for the interface being registered on the remote instance.
         */
        if (!interfaceClass.equals(RPCServices.class)) {
            try {
                if (getTransport().getIsCompatibilityMode() && 
                    !CompatibilityService.class.isAssignableFrom(interfaceClass) &&
                    !getTransport().isLocal(ra))
                    throw new RPCException(NetMessageCode.SYS_REQ_COMPATIBILITY_MODE,
                        new Object []
                            { Application.getSubclassName(netSubsystem.
                                getApplication().getClass()), 
                              netSubsystem.getApplication().getLocalNodeAddress().toString()  });
            } catch (TransportException e) {
                throw new ServiceUnavailableException(interfaceClass.toString(), ra);        
            }
            RPCServices rpcServices = (RPCServices)getService(ra, RPCServices.class);
            if (!rpcServices.isRegistered(interfaceClass.getName()))
                throw new ServiceUnavailableException(interfaceClass.toString(),
                                                      ra);
        }
        ProxyHandler ph = new ProxyHandler(interfaceClass.getName());
        RPCInterface ri = (RPCInterface) newProxy(interfaceClass, ph);
        ph.setRoxAddress(ra);
        ph.setRPCManager(this);
        return ri;
    }

    /**
     * Returns the local version of the interface <code>interfaceClass</code>.
     * If the local version does not exist, a remote instance is returned. 
     * Note that the object returned may not be castable.
     *
     * @param ra Address of the remote machine
     * @param interfaceClass the interface class
     *
     * @return Local instance or remote instance of the
     * <code>interfaceClass</code>
     * @see #getService
     * @see RoxAddress
     */
    public RPCInterface getLocalService(RoxAddress ra, Class interfaceClass)
     throws RPCException {
        if (ra == null)
              throw new RPCException(NetMessageCode.RPC_ROXADDRESS_NULL);

        RPCInterface rpcInterface = getLocalRegisteredService(ra, 
                                                     interfaceClass.getName());

        if (rpcInterface == null) {
            return getService(ra, interfaceClass);
        } else {
            return rpcInterface;
        }
    }
    
    /**
     * Returns the local version of the interface <code>interfaceClass</code>.
     * If the local version does not exist, a remote instance is returned. 
     * This is the same as the getLocalService but it always returns the 
     * proxy. The client can use this to do local type checking on the 
     * passed in arguments.
     *
     * @param ra Address of the remote machine
     * @param interfaceClass the interface class
     *
     * @return Local instance or remote instance of the
     * <code>interfaceClass</code>
     * @see #getService
     * @see RoxAddress
     */
    public RPCInterface getLocalProxiedService(RoxAddress ra, Class interfaceClass)
            throws RPCException {
        if (ra == null)
              throw new RPCException(NetMessageCode.RPC_ROXADDRESS_NULL);

        RPCInterface rpcInterface = getLocalRegisteredService(ra,
                                                     interfaceClass.getName());

        if (rpcInterface == null) {
            return getService(ra, interfaceClass);
        } else {
            return (RPCInterface) newProxy(interfaceClass,
                    new LocalProxyHandler(interfaceClass, rpcInterface, this));
        }
    }

    /**
     * A proxy of a package-private interface needs ReflectPermission newProxyInPackage, which a
     * caller running with a user's permissions lacks; this class has it.
     */
    private static Object newProxy(final Class interfaceClass, final InvocationHandler handler) {
        return AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return Proxy.newProxyInstance(interfaceClass.getClassLoader(),
                                              new Class[] {interfaceClass}, handler);
            }
        });
    }

    public SerializableReference getSerializableReference(Class interfaceClass)
            throws RPCException {
        try {
            if (!isRegistered(interfaceClass.getName()))
                throw new RPCException(NetMessageCode.RPC_SERIAL_REFERENCE_NO_SERVICE,
                                       new String[] {
                                       interfaceClass.toString()
                                       });
            SerializableReference sr = new SerializableReference(interfaceClass
                    .getName(), getTransport()
                    .getNodeAddress());
            sr.setRPCManager(this);
            return sr;
        } catch (TransportException te) {
            throw new RPCException(NetMessageCode.RPC_SERIAL_REFERENCE_NO_ADDRESS, te);
        }
    }

    public byte getProtocolId() {
        return 1;
    }

    /*
     * Called by the underlying network layer when a request comes in 
     * It is responsible for creating the Command and invoking the appropriate
     * services and marshalling the response back to the network layer.
     */
    protected void handleRequest(ServerRequest sr) {
        Command command = null;
        Result result = null;
        try {
            if (Logger.isDebugEnabled(this))
                Logger.debug("invoked handleRequest:request:" + sr, this);
            command = provider
                    .unmarshallCommand(sr.getInputStream());
            setInvokerDetails(sr.getSource(), sr.getTransportInfo(), 
                              command.getTargetName(), command.getMethodName());
            if (Logger.isDebugEnabled(this))
                Logger.debug("Unmarshalled :" + command, this);
            // Find the corresponding registered service object
            ServiceImpl si = (ServiceImpl) serviceTable.get(command.getTargetName());
            if (si == null)
                throw new RPCException(NetMessageCode.RPC_REQUEST_NO_IMPL, new String[] {command.getTargetName()});
            
            if (sr.getTransportInfo().isClientSide() &&
                     !si.isUpstreamInvocable()) {
                     throw new RPCException(NetMessageCode.RPC_UPSTREAM_REQUEST_DENIED,
                                            new String[] {command.getTargetName()});
            }                        
                     
            /*
             * Check if the context needs to be set.
             * If the request was local or the request came in on a server
             * endpoint that accepts contexts, set the context.
             */
             if (null != command.getContext() &&
                 (sr.getTransportInfo().isLocal() ||
                  (sr.getTransportInfo().isServerSide() &&
                   acceptContextOnServerEndpoint))) 
                 getContextManager().setContext(command.getContext());
             else
                 getContextManager().clearContext();

            if (acProvider != null) {
                PrivilegedMethodRunner pmr = 
                            new PrivilegedMethodRunner(si, command);
                try {
                    result = (Result)AccessController.
                          doPrivileged(pmr, acProvider.provideAccessControl(
                          si.isSessionValidationRequired(command),
                          command.getTargetName() + "." + command.getMethodName()));
                } catch (PrivilegedActionException pae) {
                      Exception ex = pae.getException();
                      throw ex;
                }
            } else
                result = si.invoke(command);

            if (Logger.isDebugEnabled(this))
                Logger.debug("Got response:" + result, this);
        } catch (CommandException e) {
            if (Logger.isDebugEnabled(this))
                Logger.debug("Got command exception when executing call:" +
                             command, e, this);

            if (command == null) {
                result = new Result("NULL", "void", e);
            } else
                result = new Result(command.getTargetName(), command
                        .getMethodName(), e);

        } catch (Throwable t) {
            if (Logger.isDebugEnabled(this))
                Logger.debug("Got throwable when executing service", t,
                             this);
            if (command == null) {
                result = new Result("NULL", "void",
                        new UnexpectedException(NetMessageCode.RPC_CANNOT_CREATE_CALL, t));
            } else
                result = new Result(command.getTargetName(), command
                        .getMethodName(), new UnexpectedException(
                        NetMessageCode.RPC_UNEXPECTED_EXCEPTION, t));
        } finally {
            setInvokerDetails(null, null, null, null);
           /*
            * Clean the Context.
            */
            getContextManager().clearContext();
        }
        try {
            if (result == null) {
                // Nothing to report an error
                if (Logger.isErrorEnabled(this))
                    Logger.error("Empty response in handleRequest", this);

                sr.getOutputStream().close();
            } else
                provider.marshall(result, sr.getOutputStream());
        } catch (Exception e) {
            // Unable to marshall response or send the response
            if (Logger.isErrorEnabled(this))
                Logger.error("Exception when marshalling the response", e,
                             this);
        }
    }

    void setInvokerDetails(RoxAddress inAddress, TransportInfo inTransportInfo, 
                           String inIntfName, String inMethodSignature) {
        invokerAddress.set(inAddress);
        invokerTransportInfo.set(inTransportInfo);
        mInvokedInterfaceName.set(inIntfName);
        mInvokedMethodSignature.set(inMethodSignature);
    }

    /**
     * Registers the specified service with the network subsystem. The 
     * caller should mark the interfaceClass using this RPCService 
     * so that it can be invoked remotely.
     *
     * @param interfaceClass class denoting the interface 
     * that represents the service
     * @param ri the implementation of the service
     */
    public void registerService(Class interfaceClass, RPCInterface ri)
            throws RPCException {
        if (!RPCInterface.class.isAssignableFrom(interfaceClass)) {
            throw new RPCException(NetMessageCode.RPC_VALIDATION_INTERFACE, new String[] { interfaceClass
                    .toString() });
        }

        if (!interfaceClass.isAssignableFrom(ri.getClass())) {
            throw new RPCException(NetMessageCode.RPC_VALIDATION_IMPL_INTERFACE, new String[] { ri
                    .toString(), interfaceClass.toString() });
        }

        provider.validateInterface(interfaceClass);
        ServiceImpl si = new ServiceImpl(interfaceClass, ri);
        serviceTable.put(interfaceClass.getName(), si);
    }

    public void registerAccessControlProvider(AccessControlProvider acp)
            throws RPCException {
        if (acProvider == null)
            acProvider = acp;
        else
            throw new RPCException(NetMessageCode.RPC_ACCESS_CONTROL_ALREADY_REGISTERED,
                          new String[] { acp.toString(), 
                                         acProvider.toString() });
    }

    /**
     * Unregisters the service from the system. The service is un-exported
     * from the system. It is the calling service's responsibility to make
     * sure it unregisters itself. If the interfaceClass is not registered
     * before the call, then the method logs and returns silently.
     *
     * @param interfaceClass The interface that denotes the service to be 
     * unregistered
     * @param service The object 
     * @return True if the service was unregistered, false
     * otherwise
     */
    public boolean unRegisterService(Class interfaceClass,
                                     RPCInterface service)
            throws RPCException {
         ServiceImpl sImpl = null;
         synchronized (serviceTable) {
             if ((sImpl = (ServiceImpl)serviceTable.get(interfaceClass
                      .getName())) == null) {
                  if (Logger.isWarnEnabled(this))
                       Logger.warn("UnregisterService issued for an unregistered " +
                                   "service:" + interfaceClass, this);
                  return false;
             }
             if (sImpl.getImplementation() == service) {
                  serviceTable.remove(interfaceClass.getName());
                  return true;
             }
             if (Logger.isWarnEnabled(this))
                Logger.warn("Supplied implementation does not match with " +
                            "registered implementation:" + interfaceClass, this);
         }
         return false;
    }

    /*
     * Called by the ProxyHandler when it needs to invoke a remote method.
     * The routine marshalls the call onto a new request and unmarshalls
     * the result from the response.
     */
    Object invokeRemote(RoxAddress node, String interfaceName,
                               String methodName, Class[] pTypes,
                               Object[] pValues) throws RPCException {

        if (Logger.isDebugEnabled(this)) {
            String valuesString = (pValues != null ? 
                                   Arrays.asList(pValues).toString() : null);
            
            Logger.debug("Invoking Remote:" + node +
                         ":intf:" + interfaceName + ":method:" + methodName +
                         ":values:" + valuesString, this);
        }
        try {
            Context ctx = null;
            if (sendContexts ||  getTransport().
                       isLocal(node))
                ctx = getContextManager().getContext();
            
            ClientRequest cr = initiateRequest(node);
            provider.marshall(interfaceName, methodName, pTypes,
                                     pValues, ctx, cr.getOutputStream());
            InputStream is =
                    getResponse(cr);
            return provider.unmarshallResult(is);
        } catch (IOException ioe) {
            throw new RPCException(NetMessageCode.RPC_SERV_INVOKE_RR_ERROR, ioe);
        } catch (ProtocolException pex) {
            throw new RPCException(NetMessageCode.RPC_SERV_INVOKE_RR_ERROR, pex);
        } catch (TransportException tex) {
            throw new RPCException(
                                NetMessageCode.RPC_SERV_INVOKE_LOCAL_TRANSPORT_ERROR, tex,
                                new String[] { node.toString() });
        }
    }

    public void serializeObject(String id, Object rpcSerializable,
            Writer writer) throws RPCException {
        soapSerializationProvider.serializeObject(id, rpcSerializable, writer);
    }

    public Object deSerializeObject(String id, Reader reader)
            throws RPCException {
        return soapSerializationProvider.deSerializeObject(id, reader);
    }

    String[] listRegisteredServices() {
        Set set = serviceTable.keySet();
        String[] services = new String[set.size()];
        return (String[]) set.toArray(services);
    }

    boolean isRegistered(String interfaceName) throws RPCException {
        try {
            if (getTransport().getIsCompatibilityMode()) {
                // only allow access from local machine
                // this check is also present in the getService method for 
                // online cases
                RoxAddress addr = getInvokerAddress();
                if (CompatibilityService.class.isAssignableFrom(Class.
                                forName(interfaceName)) || addr == null || 
                                getTransport().isLocal(addr))
                    return serviceTable.containsKey(interfaceName);
                
                throw new RPCException(NetMessageCode.SYS_REQ_COMPATIBILITY_MODE,
                    new Object []
                        { Application.getSubclassName(netSubsystem.
                            getApplication().getClass()), 
                          netSubsystem.getApplication().getLocalNodeAddress().toString()  });
            } else 
                return serviceTable.containsKey(interfaceName);
        } catch (TransportException e) {
            throw new RPCException(NetMessageCode.RPC_SERVICE_LOCAL_TRANSPORT_ERROR, e,
                new String[] { interfaceName, RoxAddress.local.toString() });
        } catch (ClassNotFoundException e) {
            throw new ServiceUnavailableException(interfaceName, RoxAddress.local);
        }
    }

    private RPCInterface getLocalRegisteredService(RoxAddress ra, 
                                           String interfaceName)
                                        throws RPCException {
        try {
            if (getTransport().isLocal(ra)) {
                ServiceImpl servImpl = (ServiceImpl) serviceTable
                        .get(interfaceName);
                RPCInterface rpcInterface = null;
                if (servImpl != null)
                    rpcInterface = servImpl.getImplementation();
                if (rpcInterface == null)
                    throw new RPCException(NetMessageCode.RPC_LOCAL_SERVICE_UNAVAILABLE,
                            new Object[] { interfaceName });
                else
                    return rpcInterface;
            }
        } catch (TransportException e) {
            throw new RPCException(
                                   NetMessageCode.RPC_SERVICE_LOCAL_TRANSPORT_ERROR, e, 
                                   new String[] { interfaceName, ra.toString() });
        }
        return null;
    }
        
   public String toString() {
        return super.toString();
    }

    private static class PrivilegedMethodRunner
                implements PrivilegedExceptionAction {
        ServiceImpl si;
        Command c;
        PrivilegedMethodRunner(ServiceImpl si, Command c) {
            this.si = si;
            this.c = c;
        }

        public Object run() throws CommandException {
            return si.invoke(c);
        }
    }
}
