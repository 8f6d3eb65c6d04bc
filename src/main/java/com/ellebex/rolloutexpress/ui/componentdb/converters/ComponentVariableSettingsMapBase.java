/*
 * Shares one MapConverter whose createMap override builds ComponentVariableSettingsMap instances,
 * so every subclass that converts through CONVERTER gets that map type.
 */
package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.ui.converters.MapConverter;

import java.util.Map;

public class ComponentVariableSettingsMapBase
{
    protected static final MapConverter CONVERTER = new MapConverter()
        {
            protected Map createMap()
            {
                return new ComponentVariableSettingsMap();
            }
        };
}
