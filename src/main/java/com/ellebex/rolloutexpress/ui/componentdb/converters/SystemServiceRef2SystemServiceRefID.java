/*
 * Gets a SystemServiceRef's ID by calling getID on it, without a query.
 */
package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefID;
import com.ellebex.rolloutexpress.ui.Converter;

public class SystemServiceRef2SystemServiceRefID implements Converter {
    public static SystemServiceRefID convert(SystemServiceRef src) {
        // A null src throws NullPointerException.
        return src.getID();
    }
}
