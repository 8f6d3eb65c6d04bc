package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostTypeQuery;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

/**
 * Convert from a String to a HostTypeID object.  Given a string representation of a
 * HostTypeID object, returns a HostTypeID object.
 *
 */
public class String2HostTypeID implements Converter, Prefixes {
    /**
     * Converts a string to a HostTypeID object.
     *
     * @param src The String to convert.
     * @return The converted HostTypeID object.
     */
    public static HostTypeID convert(String src)
        throws PersistenceManagerException, RPCException
    {
        src = src.trim();
        
        if (src.startsWith("NM:")) {
            // A name is resolved to the full HostType and reduced to its ID, so lookup failures
            // from the query propagate.
            return HostType2HostTypeID.convert(
                SingleHostTypeQuery.byName(
                    src.substring("NM:".length())).select());
        } else {
            if (src.startsWith("ID:")) {
                src =
                    src.substring("ID:".length());
            }
            HostTypeID ID = new HostTypeID(src);
            // The HostType is discarded. This call exists only to validate the ID before it is
            // returned.
            HostTypeID2HostType.convert(ID);  // Throw an exception if bad
            return ID;
        }
    }
}
