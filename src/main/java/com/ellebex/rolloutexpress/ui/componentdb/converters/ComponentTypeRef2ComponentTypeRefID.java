package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converter to convert a given ComponentTypeRef object to its
 * ComponentTypeRefID object.
 *
 */
public class ComponentTypeRef2ComponentTypeRefID implements Converter
{

    /**
     * Converts the given ComponentTypeRef object into a ComponentTypeRefID object.
     * Simply returns the ID of the given ComponentTypeRef object.
     */
    public static ComponentTypeRefID convert(ComponentTypeRef src)
    {
        // Returns the ID held by src without any lookup; a null src throws NullPointerException.
        return src.getID();
    }

}
