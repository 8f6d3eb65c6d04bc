package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converter to convert a given Component object to its ComponentID object.
 *
 */
public class Component2ComponentID implements Converter
{

    /**
     * Converts the given Component object into a ComponentID object.
     * Simply returns the ID of the given Component object.
     */
    public static ComponentID convert(Component src)
    {
        // Reads the ID already held by src without any lookup; src must not be null.
        return src.getID();
    }

}
