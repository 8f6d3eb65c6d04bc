package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSearchQuery;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

/**
 * Convert from a String to a HostSearchID object.  Given a string representation of a
 * HostSearchID object, returns a HostSearchID object.
 *
 */
public class String2HostSearchID implements Converter, Prefixes {
    /**
     * Converts a string to a HostSearchID object.
     *
     * @param src The String to convert.
     * @return The converted HostSearchID object.
     */
    public static HostSearchID convert(String src)
        throws PersistenceManagerException, RPCException
    {
        src = src.trim();
        
        if (src.startsWith("NM:")) {
            // The name is looked up as a full HostSearch only to take its ID. Any failure from the
            // query propagates to the caller.
            return HostSearch2HostSearchID.convert(
                SingleHostSearchQuery.byName(
                    src.substring("NM:".length())).select());
        } else {
            if (src.startsWith("ID:")) {
                src =
                    src.substring("ID:".length());
            }
            HostSearchID ID = new HostSearchID(src);
            // The resolved HostSearch is thrown away. This call is what keeps an ID with no
            // matching search from being returned.
            HostSearchID2HostSearch.convert(ID);  // Throw an exception if bad
            return ID;
        }
    }
}
