package com.ellebex.util.proxy;

import java.lang.reflect.Proxy;

/**
 * Wraps private objects in java.lang.reflect.Proxy instances implementing the registered public
 * interface, and unwraps such proxies back to the private object.
 */
class InterfaceConverter extends ProxyConverter
{
    InterfaceConverter(ProxyManager inProxyMgr)
    {
        super(inProxyMgr);
    }

    synchronized ProxyManager.MoreData register(Class inPublicClass,
                                                Class inPrivateClass)
    {
        // The mapping's proxy class is handed back so ProxyManager indexes it;
        // publicToPrivateInstance recognises proxies only through that index.
        ProxyMapping theMapping = new ProxyMapping(inPublicClass, inPrivateClass, mProxyMgr);

        return new ProxyManager.MoreData(theMapping.getProxyClass(), theMapping);
    }


    boolean isConverterFor(Class inPublicClass, Class inPrivateClass)
    {
        // Implement a proxy anytime where:
        // 1. The public class is an interface.
        // 2. The private class is an interface or class in the ellebex or sun naming space.
        //
        if (inPublicClass.isInterface() &&
            isEllebexOrSunSpace(inPrivateClass))
        {
            return true;
        }

        // 3. This is a special hack to support junit tests...
        //
        String  thePublicClassName = inPublicClass.getName();
        // Any public interface whose name contains ".test." qualifies, whatever the private class
        // is.
        if (inPublicClass.isInterface() &&
            thePublicClassName.indexOf(".test.") != -1)
        {
            return true;
        }

        // Not a proxied class.
        //
        return false;
    }

    private boolean isEllebexOrSunSpace(Class inClass)
    {
        String  theName = inClass.getName();
        // Both prefixes end in a dot, so only those packages and their subpackages match.
        return (theName.startsWith("com.ellebex.") ||
                theName.startsWith("com.sun."));
    }


    protected Object privateToPublicInstanceSelf(Object inPrivateObject)
    {
        // Get the corresponding proxy mapping definition for the input object.
        //
        Class           thePrivateClass = inPrivateObject.getClass();
        // An unmapped private class yields a null mapping. The handler constructor then throws
        // NullPointerException, which ProxyConverter reports as a ConversionException.
        ProxyMapping theMapping     = getMappingByImpl(thePrivateClass);

        // Create and return a proxy, for the object.
        //
        ProxyInvocationHandler theHandler =
            new ProxyInvocationHandler(inPrivateObject, theMapping);
        // The proxy is defined in the manager's loader, so the public interface must be visible
        // from that loader.
        return Proxy.newProxyInstance
            (mProxyMgr.getLoader(),
             new Class[]  {  theMapping.getIfaceClass() },
             theHandler);
    }


    /**
     * Returns the nearest registered private supertype, or null. Directly declared interfaces are
     * tried first, in declaration order. Superclasses come next; interfaces inherited through them
     * are not examined.
     */
    Class findAlternativeForPrivate(Class inPrivateClass)
    {
        // Certain proxied interfaces may have private derivatives.
        // This allows us to find them.
        //
        if (isEllebexOrSunSpace(inPrivateClass))
        {
            // Check all the interfaces implemented.
            //
            Class[] theInterfaces = inPrivateClass.getInterfaces();
            for (int i = 0; i < theInterfaces.length; ++i)
            {
                if (isEllebexOrSunSpace(theInterfaces[i])  &&
                    mProxyMgr.getConvertDataByPrivate(theInterfaces[i]) != null)
                {
                    return theInterfaces[i];
                }
            }

            // Check the super class, if there is one.  Note that we only search
            // the classes for converter info if we are not an interface.  This
            // is because interfaces 'extends' other interfaces.  They do not
            // 'implement' them.  So we want to stick to searching interfaces only,
            // since our converter info will exist with the private interface as
            // we will never navigate classes.
            //
            if (! inPrivateClass.isInterface())
            {
                // The walk stops at the first superclass outside those packages, even if a
                // registered class sits further up.
                for (Class theSuperClass = inPrivateClass.getSuperclass();
                     theSuperClass != null && isEllebexOrSunSpace(theSuperClass);
                     theSuperClass = theSuperClass.getSuperclass())
                {
                    if (mProxyMgr.getConvertDataByPrivate(theSuperClass) != null)
                    {
                        return theSuperClass;
                    }
                }
            }
        }
        return null;
    }

    protected Object publicToPrivateInstanceSelf(Object inPublicObject)
    {
        // Get the proxy mapping definition for the proxy object.
        //
        ProxyMapping mapping = getMappingByProxy(inPublicObject.getClass());
        // Objects whose class is not an indexed proxy class pass through unchanged.
        if (mapping == null)
        {
            // Proxy mapping not found.  Just return the input object, as we
            // have no idea where to find an appropriate back-end
            // representation.
            //
            return inPublicObject;
        }

        // Just pop the handler from the proxy object and use that to get the
        // backend object.
        //
        ProxyInvocationHandler theHandler = (ProxyInvocationHandler)
            Proxy.getInvocationHandler(inPublicObject);
        return theHandler.getImpl();
    }

    /**
    * Retrieves a ProxyMapping instance based on the specified
    * backend instance.
    */
    private ProxyMapping getMappingByImpl(Class inPrivateClass)
    {
        ProxyManager.ConvertData theData = mProxyMgr.getConvertDataByPrivate(inPrivateClass);
        if (theData != null)
        {
            return (ProxyMapping)theData.getPrivateData();
        }
        return null;
    }

    /**
    * Retrieves a ProxyMapping instance based on the specified
    * proxy instance.
    */
    private ProxyMapping getMappingByProxy(Class inProxyClass)
    {
        ProxyManager.ConvertData theData = mProxyMgr.getConvertDataByProxy(inProxyClass);
        if (theData != null)
        {
            return (ProxyMapping)theData.getPrivateData();
        }
        return null;
    }
}
