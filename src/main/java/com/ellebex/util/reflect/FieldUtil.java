package com.ellebex.util.reflect;

import java.lang.reflect.Field;

/**
 * Utility functions for dealing with Fields
 *
 **/
public final class FieldUtil
{

    // private constructor - cannot be instantiated
    private FieldUtil() {}


    /**
     * Find a field declared in a class (including private fields).
     *
     * @param inCls  class to search.
     * @param inName name of the field.
     * @return       field structure.
     */
    public static Field findField(Class inCls, String inName)
    {
        // Only fields declared on inCls itself are found; inherited fields are not.
        try
        {
            // getDeclaredField returns fields of any visibility
            return (inCls.getDeclaredField(inName));
        }
        catch (NoSuchFieldException e)
        {
            throw PackageInfo.createNoField(inCls, inName);
        }
    }
        

    /**
     * Get the value of a field.
     * <p>
     * The receiver may be null if the field is static.
     *
     * @param inField field to get value of.
     * @param inObj  object to read the field from.
     * @return       the field value.
     */
    public static Object getMember(Field inField, Object inObj)
    {
        try
        {
            // The field is not made accessible here, so reading an inaccessible one gives
            // IllegalAccessException, reported as no-access.
            return inField.get(inObj);
        }
        catch (IllegalAccessException e)
        {
            throw PackageInfo.createNoAccess(inField);
        }
    }


    /**
     * Get the value of a static field.
     *
     * @param inField field to get value of.
     * @return       the field value.
     */
    public static Object getStatic(Field inField)
    {
        // For an instance field, the null receiver makes Field.get throw NullPointerException.
        return getMember(inField, null);
    }

}
