package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

/**
 * Convert from a String to a HostID object.  Given a string representation of a
 * HostID object, returns a HostID object.
 *
 */
public class String2HostID implements Converter, Prefixes {
    /**
     * Converts a string to a HostID object.
     *
     * @param src The String to convert.
     * @return The converted HostID object.
     */
    public static HostID convert(String src)
        throws PersistenceManagerException, RPCException
    {
        src = src.trim();

        if (src.startsWith("NM:")) {
            // The name is resolved to a Host first, so an unknown name fails here just as it does
            // in String2Host.
            return Host2HostID.convert(
                String2Host.convertByName(
                    src.substring("NM:".length())));
        } else {
            if (src.startsWith("ID:")) {
                src =
                    src.substring("ID:".length());
            }
            HostID ID = new HostID(src);
            // The Host is discarded. Removing this call would let IDs of nonexistent hosts
            // through.
            HostID2Host.convert(ID);  // Throw an exception if bad
            return ID;
        }
    }
}
