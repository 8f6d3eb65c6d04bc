package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettingsID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converter to convert a given ComponentVariableSettings object to its
 * ComponentVariableSettingsID object.
 *
 */
public class ComponentVariableSettings2ComponentVariableSettingsID implements Converter
{

    /**
     * Converts the given ComponentVariableSettings object into a
     * ComponentVariableSettingsID object.  Simply returns the ID of the
     * given ComponentVariableSettings object.
     */
    public static ComponentVariableSettingsID convert(ComponentVariableSettings src)
    {
        // Only reads the ID already stored on src. Nothing is loaded, and src must not be null.
        return src.getID();
    }

}
