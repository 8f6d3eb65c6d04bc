/*
 * Converts a string to a ComponentVariableSettingsMap by delegating to the inherited CONVERTER and
 * casting its result.
 */
package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.ui.Converter;

public class String2ComponentVariableSettingsMap
    extends ComponentVariableSettingsMapBase implements Converter
{
    public static ComponentVariableSettingsMap convert(String src)
    {
        return (ComponentVariableSettingsMap) CONVERTER.convert (src);
    }
}
