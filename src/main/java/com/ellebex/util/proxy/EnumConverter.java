/*
 * Converts enum values between a public and a private enum type by their string form. Each
 * direction first asks ProxyManager for the class mapped to the value's class. Then convert reads
 * that class's static FACTORY object and reflectively calls its get(String) with the value's
 * toString(). isConverterFor claims a pair only when the public class extends the public enum base
 * and the private class extends either base.
 */
package com.ellebex.util.proxy;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class EnumConverter extends ProxyConverter
{
    EnumConverter(ProxyManager inProxyMgr)
    {
        super(inProxyMgr);
    }

    boolean isConverterFor(Class inPublicClass, Class inPrivateClass)
    {
        return (isPublicEnum(inPublicClass)  &&  isPrivateEnum(inPrivateClass));
    }

    protected Object privateToPublicInstanceSelf(Object inPrivateObject)
        throws NoSuchFieldException, NoSuchMethodException,
               IllegalAccessException, InvocationTargetException
    {
        Class  thePublicClass =
            mProxyMgr.getMappedPublicClass(inPrivateObject.getClass());
        // An unmapped private class yields null here instead of an exception, and the base wrapper
        // returns that null unchanged.
        if (thePublicClass == null)
        {
            return null;
        }

        return convert(inPrivateObject, thePublicClass);
    }

    protected Object publicToPrivateInstanceSelf(Object inPublicObject)
        throws NoSuchFieldException, NoSuchMethodException,
               IllegalAccessException, InvocationTargetException
    {
        Class  thePrivateClass =
            mProxyMgr.getMappedPrivateClass(inPublicObject.getClass());
        return convert(inPublicObject, thePrivateClass);
    }

    private Object convert(Object inObject, Class inTargetClass)
        throws NoSuchFieldException, NoSuchMethodException,
               IllegalAccessException, InvocationTargetException
    {
        String  theEnumType  = inObject.toString();

        // getField finds only public fields, and get(null) needs FACTORY to be static; it is
        // looked up again on every conversion.
        Field   theFactoryField = inTargetClass.getField("FACTORY");
        Object  theFactory      = theFactoryField.get(null);

        // The lookup uses the factory's runtime class, so it needs a public get taking exactly one
        // String. Example: a value whose toString() is "RED" becomes FACTORY.get("RED") on the
        // target class.
        Method  m =
            theFactory.getClass().getMethod
                ("get",
                 new Class[] { String.class });
        return m.invoke(theFactory, new Object[] { theEnumType });
    }


    private boolean isPublicEnum(Class inClass)
    {
        return com.sun.n1.util.enum_.Enum.class.isAssignableFrom(inClass);
    }

    private boolean isPrivateEnum(Class inClass)
    {
        // A public-enum class also passes as private, so both sides may use the public base type.
        return com.ellebex.util.enum_.Enum.class.isAssignableFrom(inClass) || isPublicEnum(inClass);
    }
}
