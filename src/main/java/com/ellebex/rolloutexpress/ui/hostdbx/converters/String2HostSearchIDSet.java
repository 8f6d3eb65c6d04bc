/*
 * Builds a HostSearchIDSet from a string: the context's converter handler turns the string into a
 * HostSearchID array, which is then handed to the set as a list.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchIDSet;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.Converter;

import java.util.Arrays;

public class String2HostSearchIDSet implements Converter
{
    /**
     * Converts a string to a HostSearchIDSet via the HostSearchID array
     * converter.
     */
    public static HostSearchIDSet
        convert(String src)
        throws Exception
    {
        // The cast relies on the handler returning a HostSearchID[] for that target class; a
        // conversion failure leaves as the declared Exception.
        HostSearchID[] hostSearchIDs =
            (HostSearchID[])Context.getConverterHandler().convert(
                src, HostSearchID[].class);
        return new HostSearchIDSet(Arrays.asList(hostSearchIDs));
    }
}
