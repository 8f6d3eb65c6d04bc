package com.ellebex.util.proxy;

import com.ellebex.util.message.MessageManager;
import com.sun.n1.sps.client.ConversionException;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps public classes to private classes and converts instances in both directions. Records are
 * indexed by public class, private class and generated proxy class. Objects with no matching
 * record are returned unchanged.
 */
public class ProxyManager
{
    // Messages.
    //
    public static final String MSG_LOADER_NOT_NULLABLE =
                           "util.proxy.LOADER_NOT_NULLABLE";
    public static final String MSG_PARAMS_NOT_NULLABLE =
                           "util.proxy.PARAMS_NOT_NULLABLE";
    public static final String MSG_ARRAYS_DISALLOWED =
                           "util.proxy.ARRAYS_DISALLOWED";
    public static final String MSG_PRIVATE_PRIMITIVES_DISALLOWED =
                           "util.proxy.PRIVATE_PRIMITIVES_DISALLOWED";
    public static final String MSG_NO_CONVERTER =
                           "util.proxy.NO_CONVERTER";
    public static final String MSG_PUBLIC_ALREADY_REG =
                           "util.proxy.PUBLIC_ALREADY_REG";
    public static final String MSG_PRIVATE_ALREADY_REG =
                           "util.proxy.PRIVATE_ALREADY_REG";



    /**
     * What a converter's register returns; either field may be null.
     */
    static class MoreData
    {
        public Class  mProxyClass;
        public Object  mPrivateData;
        MoreData(Class inProxyClass, Object inPrivateData)
        {
            mProxyClass = inProxyClass;
            mPrivateData = inPrivateData;
        }
    }

    /**
     * One registration record. The same record may be stored under several keys, including derived
     * classes found later by lookups.
     */
    static class ConvertData
    {
        private ProxyConverter   mProxyConverter;
        private Class            mPublicClass;
        private Class            mPrivateClass;
        private Class            mProxyClass;
        private Object           mPrivateData;
        private boolean          mPublicToPrivateOnly;

        ConvertData(ProxyConverter  inProxyConverter,
                    Class           inPublicClass,
                    Class           inPrivateClass,
                    Class           inProxyClass,
                    Object          inPrivateData,
                    boolean         inPublicToPrivateOnly)
        {
            mProxyConverter = inProxyConverter;
            mPublicClass = inPublicClass;
            mPrivateClass = inPrivateClass;
            mProxyClass = inProxyClass;
            mPrivateData = inPrivateData;
            mPublicToPrivateOnly = inPublicToPrivateOnly;
        }

        Class getPublicClass()
        { return mPublicClass; }

        Class getPrivateClass()
        { return mPrivateClass; }

        Class getProxyClass()
        { return mProxyClass; }

        Object getPrivateData()
        { return mPrivateData; }

        ProxyConverter getConverter()
        { return mProxyConverter; }
    }




    private ClassLoader                mLoader;
    private Map                        mConvertDataByPublicClass;
    private Map                        mConvertDataByPrivateClass;
    private Map                        mConvertDataByProxyClass;
    /**
     * Field initializers run before the constructor body, so the converters receive this while the
     * maps are still null. The order matters: register takes the first converter that accepts a
     * pair, so enums are tried before streams and interfaces.
     */
    private ProxyConverter [ ]         mConverters =
    {
        new EnumConverter(this),
        new StreamConverter(this),
        new InterfaceConverter(this)
    };



    public ProxyManager()
    {
        // Proxies are then defined in the system class loader.
        this(ClassLoader.getSystemClassLoader());
    }


    public ProxyManager(ClassLoader loader)
    {
        mConvertDataByPublicClass = new HashMap();
        mConvertDataByPrivateClass = new HashMap();
        mConvertDataByProxyClass = new HashMap();
        setLoader(loader);

        // Inform the converters that initialization is done, so they may
        // take appropriate actions.
        //
        for (int i = 0; i < mConverters.length; ++i)
        {
            // Runs after the maps and loader exist, so converters may use the manager here.
            mConverters[i].initFinish();
        }
    }



    public ClassLoader getLoader()
    {
        return mLoader;
    }

    private void setLoader(ClassLoader inLoader)
    {
        // The loader is passed to Proxy.newProxyInstance, so null is refused up front.
        if (inLoader == null)
        {
            throw new NullPointerException
                (MessageManager.messageAsString(MSG_LOADER_NOT_NULLABLE));
        }
        mLoader = inLoader;
    }

    /**
     * Registers the two types, so that instances of the given
     * private type are converted to the given public type and back.
     * <p>
     * Dynamic access to the public instances is supplied by
     * the passed <i>inPublicClass</i>. Calls
     * to fields or methods in the public class are executed
     * on the registered private class instance using reflection.
     *
     * @param   inPublicClass public type
     * @param   inPrivateClass private type
     *
     */
    public synchronized void register(
                                     Class inPublicClass,
                                     Class inPrivateClass)
    {
        // Validate the Input.
        //
        if (inPublicClass == null  ||
            inPrivateClass == null)
        {
            throw new IllegalArgumentException
                (MessageManager.messageAsString
                    (MSG_PARAMS_NOT_NULLABLE));
        }
        else if (inPublicClass.isArray()  ||  inPrivateClass.isArray())
        {
            throw new IllegalArgumentException
                (MessageManager.messageAsString(MSG_ARRAYS_DISALLOWED));
        }
        else if (inPrivateClass.isPrimitive())
        {
            throw new IllegalArgumentException
                (MessageManager.messageAsString
                    (MSG_PRIVATE_PRIMITIVES_DISALLOWED));
        }

        // Locate the converter that will be responsible for the input
        // class pair.
        //
        ProxyConverter theProxyConverter = null;
        // The first converter accepting the pair wins, in mConverters order.
        for (int i = 0; i < mConverters.length; ++i)
        {
            if (mConverters[i].isConverterFor(inPublicClass, inPrivateClass))
            {
                theProxyConverter = mConverters[i];
                break;
            }
        }
        if (theProxyConverter == null)
        {
            throw new IllegalArgumentException
                (MessageManager.messageAsString
                    (MSG_NO_CONVERTER,
                     new Object[]  {  inPublicClass.getName(),
                                      inPrivateClass.getName()  }));
        }

        // Allow the converter to process the registration, to make sure
        // entries are normalized.
        //
        MoreData theMoreData = theProxyConverter.register(inPublicClass, inPrivateClass);

        // A converter returning null, as the base class does, registers with no proxy class and no
        // private data.
        Class theProxyClass = null;
        Object thePrivateData = null;
        if (theMoreData != null)
        {
            thePrivateData = theMoreData.mPrivateData;
            theProxyClass = theMoreData.mProxyClass;
        }

        // Registrations made here are always indexed in both directions.
        boolean isPublicToPrivateOnly = false;
        register(theProxyConverter, inPublicClass, inPrivateClass, theProxyClass, thePrivateData,
                    isPublicToPrivateOnly);
    }



    /**
     * Registers a public-private conversion for classes which will not
     * be known until after the ProxyManager has been created.
     * During construction, the ProxyManager instantiates the standard
     * ProxyConverters.  These converters cannot be notified of
     * client specific registrations here, so registration customizations
     * must be passed in here.
     */
    protected void initFinishRegister(Class           inPublicClass,
                                      Class           inPrivateClass,
                                      ProxyConverter  inConverter,
                                      boolean         inPublicToPrivateOnly)
    {
        // The caller chooses the converter directly instead of going through isConverterFor, and
        // no proxy class or private data is recorded.
        register(inConverter, inPublicClass, inPrivateClass, null, null, inPublicToPrivateOnly);
    }


    /**
    * The work method behind public registrations, and custom non-public registrations.
    */
    private void register(ProxyConverter   inConverter,
                          Class            inPublicClass,
                          Class            inPrivateClass,
                          Class            inProxyClass,
                          Object           inPrivateData,
                          boolean          inPublicToPrivateOnly)
    {
        // Validate the input parameters.  It is best to catch these kinds of
        // things now, and warn the user, as the results can be very unpredictable.
        //
        if (mConvertDataByPublicClass.get(inPublicClass) != null)
        {
            // Duplicates are refused before anything is stored, so a failed registration leaves
            // all maps unchanged. Derived classes cached by earlier lookups count as registered,
            // so registering such a class afterwards throws.
            throw new IllegalArgumentException
                (MessageManager.messageAsString
                    (MSG_PUBLIC_ALREADY_REG,
                     new Object[]  {  inPublicClass.getName()  }));
        }
        if (mConvertDataByPrivateClass.get(inPrivateClass) != null)
        {
            throw new IllegalArgumentException
                (MessageManager.messageAsString
                    (MSG_PRIVATE_ALREADY_REG,
                     new Object[]  {  inPrivateClass.getName()  }));
        }

        // Build the conversion record for the input class pair.
        //
        ConvertData theConvertData =
            new ConvertData(inConverter, inPublicClass, inPrivateClass, inProxyClass, inPrivateData,
                inPublicToPrivateOnly);

        // Index the input class pair in the maps.
        //
        mConvertDataByPublicClass.put(inPublicClass, theConvertData);
        // One-way records stay out of the private map, so private objects of that class are
        // returned unchanged instead of converted.
        if (!inPublicToPrivateOnly)
        {
            mConvertDataByPrivateClass.put(inPrivateClass, theConvertData);
        }
        // Only converters that generate proxy classes get this index. publicToPrivateInstance
        // finds proxies by their runtime class here.
        if (inProxyClass != null)
        {
            mConvertDataByProxyClass.put(inProxyClass, theConvertData);
        }
    }




    /**
     * Null for an unregistered class; EnumConverter turns that into a null result.
     */
    protected Class getMappedPublicClass(Class  inPrivateClass)
    {
        ConvertData theConvertData = (ConvertData) mConvertDataByPrivateClass.get(inPrivateClass);
        if (theConvertData == null)
        {
            return null;
        }
        else
        {
            return theConvertData.getPublicClass();
        }
    }

    protected synchronized Class getMappedPrivateClass(Class  inPublicClass)
    {
        ConvertData theConvertData = (ConvertData) mConvertDataByPublicClass.get(inPublicClass);
        if (theConvertData == null)
        {
            return null;
        }
        else
        {
            return theConvertData.getPrivateClass();
        }
    }


    /**
     * Synchronized because the derivative search writes to the public map.
     */
    private synchronized ProxyConverter getConverterForPublic(Class inPublicClass)
    {
        ConvertData theConvertData = null;

        // Proxy instances are keyed by their generated class, not by the interface they implement,
        // and get no derivative search.
        if (Proxy.isProxyClass(inPublicClass))
        {
            theConvertData = (ConvertData)mConvertDataByProxyClass.get(inPublicClass);
        }
        else
        {
            theConvertData = (ConvertData)mConvertDataByPublicClass.get(inPublicClass);
            if (theConvertData == null)
            {
                // Did not find an exact match for the public class.
                // Check if this is a derivative of one of our converters.
                //
                for (int i = 0; i < mConverters.length; ++i)
                {
                    Class theAltPublicClass = mConverters[i].findAlternativeForPublic(inPublicClass);
                    if (theAltPublicClass != null)
                    {
                        // Got a match.  Index it for later reference.
                        //
                        theConvertData = (ConvertData)mConvertDataByPublicClass.get(theAltPublicClass);
                        // The derived class is cached against the same record, so the next lookup
                        // is exact.
                        mConvertDataByPublicClass.put(inPublicClass, theConvertData);
                        return theConvertData.getConverter();
                    }
                }
            }
        }

        if (theConvertData != null)
        {
            return theConvertData.getConverter();
        }
        else
        {

            return null;
        }
    }


    private synchronized ProxyConverter getConverterForPrivate(Class inPrivateClass)
    {
        ConvertData theConvertData = getConvertDataForPrivate(inPrivateClass);
        if (theConvertData != null)
        {
            return theConvertData.getConverter();
        }
        return null;
    }


    /**
     * Exact match first, then the first non-null alternative offered by the converters in array
     * order. The result is cached under the derived class.
     */
    private synchronized ConvertData getConvertDataForPrivate(Class inPrivateClass)
    {
        ConvertData theConvertData = (ConvertData)mConvertDataByPrivateClass.get(inPrivateClass);

        if (theConvertData != null)
        {
            return theConvertData;
        }
        else
        {
            // Did not find an exact match for the private class.
            // Check if this is a derivative of one of our converters.
            //
            for (int i = 0; i < mConverters.length; ++i)
            {
                Class theAltPrivateClass = mConverters[i].findAlternativeForPrivate(inPrivateClass);
                if (theAltPrivateClass != null)
                {
                    // Got a match.  Index it for later reference.
                    //
                    theConvertData = (ConvertData)mConvertDataByPrivateClass.get(theAltPrivateClass);
                    mConvertDataByPrivateClass.put(inPrivateClass, theConvertData);
                    return theConvertData;
                }
            }
        }
        return null;
    }

    /**
     * Null converts to null.
     */
    public Object privateToPublicInstance(Object inPrivateObject)
        throws ConversionException
    {
        // Validate the input type and value.  Return immediately if we do
        // not have anything to convert.
        //
        if (inPrivateObject == null)
        {
            return null;
        }

        // Arrays are rebuilt element by element. For a Foo[][] of length 3, the outer array is
        // created with shape {3, 0}. Each of its 3 slots is then filled by recursively converting
        // the matching inner Foo[].
        if (inPrivateObject.getClass().isArray())
        {
            // Deal with arrays.  We do this by simply reflecting on their
            // base components and converting them individually.
            //
            Class  thePrivateArrayElemClass =
                inPrivateObject.getClass().getComponentType();
            int    theNumDimensions = 1;

            // Drill down through the array types until we find a primitive
            // array, or one whose component is not an array.  That is the
            // one we will reflect on.
            //
            while (! thePrivateArrayElemClass.isPrimitive())
            {
                if (thePrivateArrayElemClass.isArray())
                {
                    ++theNumDimensions;
                    thePrivateArrayElemClass =
                        thePrivateArrayElemClass.getComponentType();
                }
                else
                {
                    // Convert all the sub-array elements.
                    //
                    int[] theDimensions = new int[theNumDimensions];
                    theDimensions[0] = Array.getLength(inPrivateObject);
                    // The private side also searches derivatives here, and may cache the element
                    // class.
                    ConvertData theConvertData = getConvertDataForPrivate(thePrivateArrayElemClass);
                    Object[] theConvertedArray;

                    // With no mapping, the new array keeps the original element type; the elements
                    // are still converted one by one.
                    if (theConvertData == null)
                    {
                        theConvertedArray = (Object[])Array.newInstance(
                            thePrivateArrayElemClass,
                            theDimensions);
                    }
                    else
                    {
                        theConvertedArray = (Object[])Array.newInstance(
                            theConvertData.getPublicClass(),
                            theDimensions);
                    }

                    for (int i = 0; i < theConvertedArray.length; ++i)
                    {
                        // Null elements stay null through the recursive call.
                        theConvertedArray[i] =
                            privateToPublicInstance(
                                    Array.get(inPrivateObject, i));
                    }
                    return theConvertedArray;
                }
            }

            // Could not convert array elements.  Return the same array.
            //
            return inPrivateObject;
        }

        // If there is no converter, then just return the same object.
        //
        ProxyConverter theConverter =
            getConverterForPrivate(inPrivateObject.getClass());
        // A private object with no converter, even after the derivative search, is returned
        // unchanged.
        if (theConverter == null)
        {
            return inPrivateObject;
        }

        // Convert the object.
        //
        return theConverter.privateToPublicInstance(inPrivateObject);
    }


    public Object publicToPrivateInstance(Object inPublicObject)
        throws ConversionException
    {
        // Validate the input type and value.  Return immediately if we do
        // not have anything to convert.
        //
        if (inPublicObject == null)
        {
            return null;
        }

        if (inPublicObject.getClass().isArray())
        {
            // Deal with arrays.  We do this by simply reflecting on their
            // base components and converting them individually.
            //
            Class  thePublicArrayElemClass =
                inPublicObject.getClass().getComponentType();
            int    theNumDimensions = 1;

            // Drill down through the array types until we find a primitive
            // array, or one whose component is not an array.  That is the
            // one we will reflect on.
            //
            while (! thePublicArrayElemClass.isPrimitive())
            {
                if (thePublicArrayElemClass.isArray())
                {
                    ++theNumDimensions;
                    thePublicArrayElemClass =
                        thePublicArrayElemClass.getComponentType();
                }
                else
                {
                    // Convert all the sub-array elements.
                    //
                    int[] theDimensions = new int[theNumDimensions];
                    theDimensions[0] = Array.getLength(inPublicObject);
                    // The public side looks up the exact element class only, with no derivative
                    // search.
                    ConvertData theConvertData;
                    synchronized (this)
                    {
                        theConvertData =
                            (ConvertData)mConvertDataByPublicClass.get(thePublicArrayElemClass);
                    }

                    Object[] theConvertedArray;
                    if (theConvertData == null)
                    {
                        theConvertedArray = (Object[])Array.newInstance(
                            thePublicArrayElemClass,
                            theDimensions);
                    }
                    else
                    {
                        theConvertedArray = (Object[])Array.newInstance(
                            theConvertData.getPrivateClass(),
                            theDimensions);
                    }

                    for (int i = 0; i < theConvertedArray.length; ++i)
                    {
                        theConvertedArray[i] =
                            publicToPrivateInstance(
                                    Array.get(inPublicObject, i));
                    }
                    return theConvertedArray;
                }
            }

            // Could not convert array elements.  Return the same array.
            //
            return inPublicObject;
        }

        // If there is no converter, then just return the same object.
        //
        ProxyConverter theConverter =
            getConverterForPublic(inPublicObject.getClass());
        // A public object with no converter is returned unchanged.
        if (theConverter == null)
        {
            return inPublicObject;
        }

        // Convert the object.
        //
        return theConverter.publicToPrivateInstance(inPublicObject);
    }


    /**
     * Falls back to the input class when it has no registration.
     */
    public Class publicToPrivateClass(Class inPublicClass)
    {
        Class thePrivateClass = getMappedPrivateClass(inPublicClass);
        if (thePrivateClass == null)
        {
            return inPublicClass;
        }
        else
        {
            return thePrivateClass;
        }
    }


    /**
     * Exact lookups with no derivative search and no caching. InterfaceConverter uses them to test
     * candidate supertypes.
     */
    ConvertData getConvertDataByPrivate(Class inPrivateClass)
    {
        return (ConvertData)mConvertDataByPrivateClass.get(inPrivateClass);
    }

    ConvertData getConvertDataByProxy(Class inProxyClass)
    {
        return (ConvertData)mConvertDataByProxyClass.get(inProxyClass);
    }
}
