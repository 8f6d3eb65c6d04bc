package com.ellebex.util.reflect;

import com.ellebex.util.exceptions.ExceptionUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Utility functions for dealing with Constructors/
 *
 **/
public final class ConstructorUtil
{

    // private constructor - cannot be instantiated
    private ConstructorUtil() {}


    /**
     * Find a constructor.
     *
     * @param inCls        class to find constructor for
     * @param inArgClasses array of constructor argument classes
     * @return             constructor
     */
    public static Constructor find(Class inCls, Class[] inArgClasses)
    {
        try 
        {
            // getConstructor sees only public constructors and treats a null array as no
            // parameters.
            return inCls.getConstructor(inArgClasses);
        }
        catch (NoSuchMethodException ex)
        {
            // perhaps it's a non-public constructor
            try 
            {
                // The fallback finds non-public constructors declared on inCls itself. It does not
                // call setAccessible, so creating through one can still fail with
                // IllegalAccessException.
                return (inCls.getDeclaredConstructor(inArgClasses));
            }
            catch (SecurityException ex2)
            {
            }
            catch (NoSuchMethodException ex2)
            {
            }
            // Both lookups failed. The exception reported is the one from the public lookup, and
            // failures of the second lookup are dropped.
            throw PackageInfo.createNoConstructor(inCls, ex);
        }
    }
 
    /**
     * Find a constructor with no arguments.
     *
     * @param inCls class to find constructor for
     * @return      constructor
     */
    public static Constructor findConstructor(Class inCls)
    {
        return find(inCls, null);
    }


    /**
     * Find a constructor with a single argument.
     *
     * @param inCls     class to find constructor for
     * @param inArgCls0 class of constructor argument 0
     * @return          constructor
     */
    public static Constructor findConstructor(Class inCls, 
                                              Class inArgCls0)
    {
        return find(inCls, new Class[] { inArgCls0 });
    }


    /**
     * Find a constructor with double arguments.
     *
     * @param inCls     class to find constructor for
     * @param inArgCls0 class of constructor argument 0
     * @param inArgCls1 class of constructor argument 1
     * @return          constructor
     */
    public static Constructor findConstructor(Class inCls, 
                                              Class inArgCls0,
                                              Class inArgCls1)
    {
        return find(inCls, new Class[] { inArgCls0, inArgCls1 });
    }


    /**
     * Create an object with a constructor.
     *
     * @param inCons  constructor
     * @param inArgs  arguments 
     * @return        created object
     * @throws Exception if an underlying exception occured creating the 
     *                   object.
     */
    public static Object create(Constructor inCons, 
                                Object[] inArgs)
        throws Exception
    {
        try 
        {
            // newInstance accepts null for a no-argument constructor and unboxes wrapper arguments
            // for primitive parameters.
            return inCons.newInstance(inArgs);
        }
        catch (InvocationTargetException ex)
        {
            // The constructor's own exception goes to ExceptionUtil.unwrap. Null is returned only
            // if that call completes normally.
            ExceptionUtil.unwrap(ex);
            return null;
        }
        catch (InstantiationException ex)
        {
            // Raised for an abstract class, among other cases.
            throw PackageInfo.createCannotInstantiate(inCons, ex);
        }
        catch (IllegalAccessException ex)
        {
            throw PackageInfo.createCannotInstantiate(inCons, ex);
        }
    }

    /**
     * Create an object with a no arg constructor.
     *
     * @param inCons  constructor
     * @return        created object
     * @throws Exception if an underlying exception occured creating the 
     *                   object.
     */
    public static Object createObject(Constructor inCons)
        throws Exception
    {
        return create(inCons, null);
    }


    /**
     * Create an object with a constructor.
     *
     * @param inCons  constructor
     * @param inArg0  argument 0
     * @return        created object
     * @throws Exception if an underlying exception occured creating the 
     *                   object.
     */
    public static Object createObject(Constructor inCons,
                                      Object inArg0)
        throws Exception
    {
        return create(inCons, new Object[] { inArg0 });
    }


    /**
     * Create an object with a constructor.
     *
     * @param inCons  constructor
     * @param inArg0  argument 0
     * @param inArg1  argument 1
     * @return        created object
     * @throws Exception if an underlying exception occured creating the 
     *                   object.
     */
    public static Object createObject(Constructor inCons,
                                      Object inArg0,
                                      Object inArg1)
        throws Exception
    {
        return create(inCons, new Object[] { inArg0, inArg1 });
    }

}
