/*
 * Builds a HostSetIDSet from a string: the context's converter handler turns the string into a
 * HostSetID array, which is then handed to the set as a list.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.Converter;

import java.util.Arrays;

public class String2HostSetIDSet implements Converter
{
    /**
     * Converts a string to a HostSetIDSet via the HostSetID array converter.
     */
    public static HostSetIDSet
        convert(String src)
        throws Exception
    {
        HostSetID[] hostSetIDs =
            (HostSetID[])Context.getConverterHandler().convert(
                src, HostSetID[].class);
        // Arrays.asList gives a fixed-size list view backed by the array rather than a copy.
        return new HostSetIDSet(Arrays.asList(hostSetIDs));
    }
}
