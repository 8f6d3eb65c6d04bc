/*
 * Builds a HostIDSet from a string: the context's converter handler turns the string into a HostID
 * array, which is then handed to the set as a list.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.Converter;

import java.util.Arrays;

public class String2HostIDSet implements Converter
{
    /**
     * Converts a string to a HostIDSet via the HostID array converter.
     */
    public static HostIDSet
        convert(String src)
        throws Exception
    {
        // Parsing rules come from the handler's HostID[] conversion, and any failure leaves as the
        // declared Exception.
        HostID[] hostIDs =
            (HostID[])Context.getConverterHandler().convert(
                src, HostID[].class);
        return new HostIDSet(Arrays.asList(hostIDs));
    }
}
