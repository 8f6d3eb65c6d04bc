package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.ConverterHandler;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.reflect.FieldUtil;

import java.lang.reflect.Field;

//===========================================================================
/**
 * The EnumHandler class converts a String into a subclass of
 * com.ellebex.util.enum_.Enum using the class's static "FACTORY" field.
 *
 */
public class EnumHandler
    implements ConverterHandler
{
    //======================================================================
    // CONSTRUCTORS
    //======================================================================

    public EnumHandler() {
    }


    //======================================================================
    // PUBLIC METHODS
    //======================================================================
    public Object convert(Object src, Class dstClass)
        throws com.ellebex.rolloutexpress.ui.ConverterNotFoundException
    {
        // make sure src is a string and the dstClass is an enum
        if (!(src instanceof String) ||
            ! com.ellebex.util.enum_.Enum.class.isAssignableFrom(dstClass) ){
            PackageInfo.throwConverterNotFound(src == null ? null : src.getClass(),dstClass);
        }

        // The destination enum class must declare a static FACTORY field. The factory maps the
        // string to the enum value.
        Field f = FieldUtil.findField(dstClass, "FACTORY");
        EnumFactory factory = (EnumFactory)FieldUtil.getStatic(f);
        return factory.getEnum((String)src);
    }
}
