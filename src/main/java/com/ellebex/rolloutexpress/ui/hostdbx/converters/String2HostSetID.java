package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSetQuery;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

/**
 * Convert from a String to a HostSetID object.  Given a string representation of a
 * HostSetID object, returns a HostSetID object.
 *
 */
public class String2HostSetID implements Converter, Prefixes {
    /**
     * Converts a string to a HostSetID object.
     *
     * @param src The String to convert.
     * @return The converted HostSetID object.
     */
    public static HostSetID convert(String src)
        throws PersistenceManagerException, RPCException
    {
        src = src.trim();
        
        if (src.startsWith("NM:")) {
            // The name is resolved to a HostSet and its ID returned, so both branches check that
            // the set exists.
            return HostSet2HostSetID.convert(
                SingleHostSetQuery.byName(
                    src.substring("NM:".length())).select());
        } else {
            if (src.startsWith("ID:")) {
                src =
                    src.substring("ID:".length());
            }
            HostSetID ID = new HostSetID(src);
            // The returned HostSet is unused. Dropping this call would let IDs of nonexistent sets
            // through.
            HostSetID2HostSet.convert(ID);  // Throw an exception if bad
            return ID;
        }
    }
}
