/*
 * Renders a RoxAddress as its toString text; a null address throws NullPointerException.
 */
package com.ellebex.rolloutexpress.ui.net.converters;

import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.ui.Converter;

public class RoxAddress2String implements Converter {

    public static String convert(RoxAddress addr) {
        return addr.toString();
    }
}
