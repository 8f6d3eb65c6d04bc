package com.ellebex.util.proxy;

import com.sun.n1.sps.client.CommandException;
import com.sun.n1.sps.client.ConversionException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * Proxy Mapping class
 * 
 * @see Proxy
 *
 **/
class ProxyMapping
{
    /// interface for the proxy
    private Class mPublicClass;

    /// private class which implements the proxied object
    private Class mPrivateClass;

    /**
     * Proxy class generated for the single public interface and defined in the manager's class
     * loader.
     */
    private Class mProxyClass;

    private HashMap mMethodCache;


    private ProxyManager mProxyMgr;


    ProxyMapping(Class inPublicClass, Class inPrivateClass, ProxyManager inProxyMgr)
    {
        mMethodCache = new HashMap();
        mProxyMgr = inProxyMgr;
        mPublicClass = inPublicClass;
        mPrivateClass = inPrivateClass;

        // Proxy.getProxyClass throws IllegalArgumentException if the public interface is not
        // visible from the manager's loader, so a bad pairing fails at construction.
        mProxyClass = Proxy.getProxyClass(
            inProxyMgr.getLoader(),  // class loader
            new Class[] { inPublicClass });
    }

    /**
     * Map a Proxy method to the corresponding private class method.
     * Mapped methods are cached.
     *
     * @param inPublicMethod public method being invoked, from the
     *                       proxy method.
     * @return private method to invoke on the private class.
     */
    private synchronized Method mapMethod(Method inPublicMethod)
        throws ConversionException
    {
        // Cache reads and writes happen under this method's lock, since HashMap is not
        // thread-safe. Once cached, a public method keeps the same private method for the life of
        // this mapping.
        Method thePrivateMethod = (Method)mMethodCache.get(inPublicMethod);

        if (thePrivateMethod == null) {
            // Each public parameter type is translated so the lookup matches the private class's
            // signature rather than the interface's.
            Class[] theParams = inPublicMethod.getParameterTypes();

            for(int i=0; i<theParams.length; i++) {
                theParams[i] = mProxyMgr.publicToPrivateClass(theParams[i]);
            }

            // getMethod finds only public methods, inherited ones included. Any failure is wrapped
            // and nothing is cached, so a missing method fails again on every call.
            try {
                thePrivateMethod = mPrivateClass.getMethod(inPublicMethod.getName(),
                                                         theParams); 
            }
            catch (Throwable e) {
                throw new ConversionException(e);
            }

            mMethodCache.put(inPublicMethod, thePrivateMethod);
        }

        return thePrivateMethod;
    }


    /**
     * Invoke the private method corresponding to a proxied public method,
     * converting the arguments to private and the result to public.
     * 
     * @param inPrivateImpl the private implementation of the iterface
     * @param inMethod the method to be invoked by the proxy
     * @param inArgs the arguments to the method 
     * @return  the object
     */
    Object invoke(Object inPrivateImpl, Method inMethod, Object[] inArgs) 
        throws ConversionException, CommandException
    {

        // Converted arguments are written into the caller's array, not into a copy.
        Object[] thePrivateArgs = inArgs;
        // A proxy passes null for a no-argument method, and Method.invoke accepts null there.
        if ( inArgs != null )
        {
            for ( int i = 0; i < inArgs.length; i++ )
            {
                thePrivateArgs[i] = mProxyMgr.publicToPrivateInstance
                                                                ( inArgs[i] );
            }

        }

        Method thePrivateMethod = mapMethod( inMethod );
        Object thePrivateObject;
        try 
        {
            thePrivateObject = thePrivateMethod.invoke(inPrivateImpl, 
                                                       thePrivateArgs);
        }
        catch ( IllegalArgumentException e )
        {
            throw new CommandException( e );
        }
        catch ( InvocationTargetException e )
        {
            // Wrapped as-is, so the private method's own exception is the cause of the cause.
            throw new CommandException( e );
        }
        catch ( Throwable t )
        {
            throw new CommandException( t );
        }
        
        return mProxyMgr.privateToPublicInstance(thePrivateObject);
    }

    
    Class getImplClass() { return mPrivateClass; }
    Class getIfaceClass() { return mPublicClass; }
    Class getProxyClass() { return mProxyClass; }
}
