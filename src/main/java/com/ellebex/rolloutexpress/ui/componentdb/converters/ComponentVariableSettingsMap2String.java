package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converter to convert a given ComponentVariableSettingsMap object to a
 * String.
 *
 */
public class ComponentVariableSettingsMap2String
    extends ComponentVariableSettingsMapBase
    implements Converter
{
    public static String convert (ComponentVariableSettingsMap src)
    {
        // Delegates to the shared CONVERTER, whose maps are ComponentVariableSettingsMap
        // instances.
        return(CONVERTER.convert(src));
    }
}
