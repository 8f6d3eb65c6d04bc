package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.util.logger.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Invocation handler behind a dynamic proxy. Each call goes through BaseStub.invoke to the remote
 * service named by the interface name. Two handlers are equal when both the interface name and the
 * ROX address match.
 */
class ProxyHandler
    extends BaseStub
    implements InvocationHandler
{
    /////////////////////////////////////////////
    //                                         //
    //  Constructors                           //
    //                                         //
    /////////////////////////////////////////////

    public ProxyHandler(String interfaceName)
    {
        super();
        _intfName = interfaceName;
    }

    /////////////////////////////////////////////
    //                                         //
    //  Public Methods                         //
    //                                         //
    /////////////////////////////////////////////

    /**
      * Invoke the method on the remote object.
      *
      * @param obj the proxy instance the method was invoked on.
      * @param method the method.
      * @param args the arguments to the method.
      */
    public Object invoke(Object obj,
                         Method method,
                         Object[] args)
        throws Throwable
    {
        Object         returnValue;
        Class[]        paramArray;
        String         name;

        // By pass the RPC mechanism if this method
        // is Object.toString(), hashCode() or equals(Object).
        paramArray = method.getParameterTypes();
        name = method.getName();

        // Only the no-argument toString and hashCode are answered locally. Overloads with
        // parameters fall through to the remote call.
        if (name.equals("toString"))
        {
            if (paramArray == null ||
                paramArray.length ==0)
                return this.toString();
        }
        else if (name.equals("hashCode"))
        {
            if (paramArray == null ||
                paramArray.length ==0)
                return new Integer(hashCode());
        }
        else if (name.equals("equals"))
        {
            // Only equals(Object) is answered locally. The result is true only when the argument is
            // a proxy whose handler equals this one.
            if ((paramArray.length==1)&&
                (paramArray[0].equals(
                            Object.class)))
                return new Boolean(args[0] != null &&
                                   Proxy.isProxyClass(args[0].getClass()) &&
                                   equals(Proxy.getInvocationHandler(args[0])));
        }

        // Get the method signature, then Invoke the method on the
        // remote service
        name = RPCUtils.getMethodSignature(method);
        // A remote failure arrives as the return value itself, not as a thrown exception.
        returnValue = invoke(_intfName, name, paramArray, args);

        // If at this point the return value is
        // an exception, then we need to throw it
        // by filling its stack
        // trace.  Operational Exceptions need
        // to be thrown as is.  Otherwise, wrap
        // the exception in an UnExpected exception.
        //
        if (returnValue != null &&
            ((returnValue instanceof Throwable)))
        {
            // Check if this is a Access control exception
            if (returnValue instanceof  AccessDeniedException)
            {
                // Rethrown as the standard java.security type, so callers can catch
                // AccessControlException.
                throw new RPCAccessControlException(
                                 (AccessDeniedException ) returnValue);
            }
            // An RPC exception, that can be either an operational
            // exception or an unexpected error message.
            if (returnValue  instanceof RPCException)
            {
                if (Logger.isDebugEnabled(this))
                    Logger.debug("except:" + returnValue.getClass() + ":" + 
                                 returnValue, this);
                // fillInStackTrace records the local call stack in place of the one the exception
                // carried.
                throw ((RPCException ) returnValue).fillInStackTrace();
            }
            // Get the exceptions that the method can throw
            // and see if the return value is one of them.
            // if so throw it.
            //
            Class[] exceptions =  method.getExceptionTypes();

            // Try that is is one of the exceptions that the
            // method is suppose to throw.
            for (int x = 0; x < exceptions.length; x++)
            {
                // A subclass of any exception the method declares is thrown as it is. Anything
                // else is wrapped in UnexpectedException.
                if (exceptions[x].isAssignableFrom(returnValue.getClass()))
                    throw ((Throwable ) returnValue).fillInStackTrace();
            }

            // Not one of the expected exceptions, so wrap the return
            // exception in a unexpected message and throw it.
            throw new UnexpectedException(NetMessageCode.RPC_UNEXPECTED_EXCEPTION,
                                          (Throwable ) returnValue);
        }

        return returnValue;
    }

    protected String getInterfaceName()
    {
        return _intfName;
    }

    /////////////////////////////////////////////
    //                                         //
    //  BaseStub Overrides & Implements        //
    //                                         //
    /////////////////////////////////////////////

    public boolean equals(Object obj)
    {
        if (obj instanceof ProxyHandler)
        {
            ProxyHandler ph = (ProxyHandler ) obj;

            return ((ph.getInterfaceName().equals(getInterfaceName())) &&
                    (ph.getRoxAddress().equals(getRoxAddress())));
        }

        return false;
    }

    protected Class[] getClasses()
    {
        // Always an empty array for this handler.
        Class classes[] = new Class[0];
        return classes;
    }

    public String toString()
    {
        return getClass().getName() +
               ":remote:" + _intfName +
               ":addr:" + getRoxAddress();
    }

    /////////////////////////////////////////////
    //                                         //
    //  Instance Variables                     //
    //                                         //
    /////////////////////////////////////////////

    private              String         _intfName;
}
