/*
 * Dynamic-proxy handler that ties one backend object to its ProxyMapping. Every call on the proxy,
 * including equals, hashCode and toString, goes to ProxyMapping.invoke with the backend object,
 * the interface method and the arguments. InterfaceConverter reads the backend object back through
 * getImpl.
 */
package com.ellebex.util.proxy;

import com.ellebex.util.message.MessageManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class ProxyInvocationHandler
    implements InvocationHandler
{
    // Messages.
    //
    public static final String MSG_IMPL_NOT_NULLABLE =
                  "util.proxy.IMPL_NOT_NULLABLE";
    public static final String MSG_PROXYMAPPING_NOT_NULLABLE =
                  "util.proxy.PROXYMAPPING_NOT_NULLABLE";

    /**
     * Both fields are set once in the constructor and never reassigned in this class.
     */
    private Object           mImpl;
    private ProxyMapping  mProxyMapping;


    ProxyInvocationHandler( Object        impl,
                            ProxyMapping  inProxyMapping )
    {
        // Validate input.
        //
        if ( impl == null ) {
            // Both references are checked here, so invoke and getImpl never see null.
            throw new NullPointerException
                ( MessageManager.messageAsString( MSG_IMPL_NOT_NULLABLE ) );
        }
        if ( inProxyMapping == null ) {
            throw new NullPointerException
                ( MessageManager.messageAsString
                    ( MSG_PROXYMAPPING_NOT_NULLABLE ) );
        }

        // Store variables.
        //
        this.mImpl = impl;
        this.mProxyMapping = inProxyMapping;
    }


    //========================================
    // InvocationHandler implementation.
    //========================================

    public Object invoke(
            Object proxy, Method method, Object[] args )
        throws Throwable
    {
        // Invoke the method.
        //
        return mProxyMapping.invoke( mImpl, method, args );
    }


    //========================================
    // Accessor methods.
    //========================================

    Object getImpl()
    {
        // Returns the exact wrapped instance, so a private object converted to a proxy and back
        // yields the same object.
        return mImpl;
    }
}
