/*
 * Dispatches proxy calls on an RPC interface straight to a local implementation object. toString,
 * hashCode and equals go to the implementation directly. Any other method is looked up on the
 * implementation's class, made accessible and invoked while RPCManager reports a local caller. The
 * previous invoker details are restored afterwards, so a local call made during a remote one does
 * not change what the outer call sees.
 */
package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class LocalProxyHandler implements InvocationHandler
{
    private RPCInterface mImpl;
    private RPCManager mRPCManager;
    private Class mIntfClass;

    public LocalProxyHandler(Class intfClass, RPCInterface inImpl, RPCManager inRPCManager)

    {
        // A null implementation is rejected at once rather than failing on the first call.
        if (inImpl == null)
            throw new NullPointerException();

        mIntfClass = intfClass;
        mImpl = inImpl;
        mRPCManager = inRPCManager;
    }

    public Object invoke(Object obj, Method method, Object[] args)
            throws Throwable
    {
        Class[] parameterTypes = method.getParameterTypes();
        if (method.getName().equals("toString"))
        {
            // Only the no-argument forms are intercepted; an overload with parameters falls
            // through to the normal path.
            if (parameterTypes == null || parameterTypes.length == 0)
            {
                return mImpl.toString();
            }
        } else if (method.getName().equals("hashCode"))
        {
            if (parameterTypes == null || parameterTypes.length == 0)
            {
                return new Integer(mImpl.hashCode());
            }
        } else if (method.getName().equals("equals"))
        {
            if (parameterTypes.length == 1 &&
                    parameterTypes[0].equals(Object.class))
            {
                return new Boolean(mImpl.equals(args[0]));
            }
        }

        // Mark the call as a local invocation while it runs.
        RoxAddress prevAddr = mRPCManager.getInvokerAddress();
        TransportInfo prevInfo = mRPCManager.getInvokerTransportInfo();
        String prevIntfName = mRPCManager.getInvokedInterfaceName();
        String prevMethodName = mRPCManager.getInvokedMethodSignature();
        try
        {
            // The details are set before the lookup, so a failing lookup still runs inside the
            // finally that restores them.
            mRPCManager.setInvokerDetails(RoxAddress.local, TransportInfo.LOCAL,
                    mIntfClass.getName(), RPCUtils.getMethodSignature(method));
            method = lookupMethod(method);
            method.setAccessible(true);
            return method.invoke(mImpl, args);
        } catch (IllegalAccessException e)
        {
            throw new UnexpectedException(NetMessageCode.RPC_UNEXPECTED_EXCEPTION, e);
        } catch (IllegalArgumentException e)
        {
            throw new UnexpectedException(NetMessageCode.RPC_UNEXPECTED_EXCEPTION, e);
        } catch (InvocationTargetException e)
        {
            // Unwrapping rethrows the implementation's own exception instead of the reflection
            // wrapper.
            throw e.getCause();
        } finally
        {
            mRPCManager.setInvokerDetails(prevAddr, prevInfo, prevIntfName, prevMethodName);
        }
    }

    private Method lookupMethod(Method inMethod) throws UnexpectedException
    {
        Class implClass = mImpl.getClass();
        NoSuchMethodException lastEx = null;
        do
        {
            try
            {
                // Searches from the concrete class upward with getDeclaredMethod, so a non-public
                // or inherited implementation is found; only the superclass chain is walked, not
                // interfaces.
                return implClass.getDeclaredMethod(inMethod.getName(),
                                inMethod.getParameterTypes());
            } catch (NoSuchMethodException e)
            {
                lastEx = e;
                implClass = implClass.getSuperclass();
            }
        } while (implClass != null);

        // Reached only after Object has been checked; the last NoSuchMethodException is kept as
        // the cause.
        throw new UnexpectedException(NetMessageCode.RPC_UNEXPECTED_EXCEPTION, lastEx);
    }
}
