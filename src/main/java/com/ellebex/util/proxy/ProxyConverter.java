/*
 * Base for the converters that ProxyManager picks per class pair, where isConverterFor decides
 * which converter owns a pair. The package-level conversion methods call the subclass *Self
 * methods and rethrow any failure as ConversionException, with a message naming the failed
 * object's class. initFinish and the two findAlternative methods are hooks whose defaults do
 * nothing or return null.
 */
package com.ellebex.util.proxy;

import com.ellebex.util.message.MessageManager;
import com.sun.n1.sps.client.ConversionException;

import java.lang.reflect.InvocationTargetException;

abstract class ProxyConverter
{
    /**
     * Message keys resolved through MessageManager, with the failing object's class name as the
     * single argument.
     */
    public static final String MSG_NO_BACKEND_VALUE = "util.proxy.NO_BACKEND_VALUE";
    public static final String MSG_NO_PROXY_VALUE   = "util.proxy.NO_PROXY_VALUE";

    protected ProxyManager  mProxyMgr;

    ProxyConverter(ProxyManager inProxyMgr)
    {
        mProxyMgr = inProxyMgr;
    }

    /**
     * Null means no proxy class and no private data, so ProxyManager stores nulls for both in its
     * record.
     */
    ProxyManager.MoreData register(Class inPublicClass, Class inPrivateClass)
    {
        return null;
    }

    abstract boolean isConverterFor(Class inPublicClass, Class inPrivateClass);


    /**
     * ProxyManager returns early on null input before calling here, so inPrivateObject is non-null
     * by the time getClass() runs.
     */
    Object privateToPublicInstance(Object inPrivateObject)
        throws ConversionException
    {
        // Catching Throwable also turns runtime exceptions and Errors into ConversionException.
        try
        { return privateToPublicInstanceSelf(inPrivateObject); }
        catch (Throwable t)
        {
            throw new ConversionException
                (MessageManager.messageAsString
                    (MSG_NO_PROXY_VALUE,
                     new Object[] { inPrivateObject.getClass().getName() }),
                 t);
        }
    }

    protected abstract Object privateToPublicInstanceSelf(Object inPrivateObject)
        throws NoSuchFieldException, NoSuchMethodException,
               IllegalAccessException, InvocationTargetException;


    Object publicToPrivateInstance(Object inPublicObject)
        throws ConversionException
    {
        try
        { return publicToPrivateInstanceSelf(inPublicObject); }
        catch (Throwable t)
        {
            throw new ConversionException
                (MessageManager.messageAsString
                    (MSG_NO_BACKEND_VALUE,
                     new Object[] { inPublicObject.getClass().getName() }),
                 t);
        }
    }

    protected abstract Object publicToPrivateInstanceSelf(Object inPublicObject)
        throws IllegalAccessException, InvocationTargetException,
        InstantiationException, NoSuchFieldException, NoSuchMethodException;


    /**
     * Called once from ProxyManager's constructor, after the loader and maps are set up.
     */
    void initFinish() { }

    /**
     * A non-null result makes ProxyManager reuse that class's registration and cache it under the
     * queried subclass.
     */
    Class findAlternativeForPrivate(Class inPrivateClass)
    {
        return null;
    }

    Class findAlternativeForPublic(Class inPublicClass)
    {
        return null;
    }
}
