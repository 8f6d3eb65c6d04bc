package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.ConverterHandler;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.util.reflect.ClassUtil;

//===========================================================================
/**
 * The IDHandler class converts a String into an ObjectID derived
 * class.
 *
 */
public class IDHandler implements ConverterHandler
{
    //======================================================================
    // CONSTRUCTORS
    //======================================================================

    public IDHandler() {
    }


    //======================================================================
    // PUBLIC METHODS
    //======================================================================
    public Object convert(Object src, Class dstClass)
        throws com.ellebex.rolloutexpress.ui.ConverterNotFoundException
    {
        // If its not a string or the dst class isn't an object id then throw
        // an exception.
        if ( !(src instanceof String) ||
             !com.ellebex.rolloutexpress.persist.ObjectID.class.isAssignableFrom(dstClass) ){
            // Rejects anything but a String source with an ObjectID destination class.
            PackageInfo.throwConverterNotFound(src == null ? null : src.getClass(),dstClass);
        }

        // Surrounding whitespace is removed before the string reaches the ID class constructor, so
        // " 42 " becomes "42".
        return ClassUtil.createObject(dstClass, ((String)src).trim());
    }
}
