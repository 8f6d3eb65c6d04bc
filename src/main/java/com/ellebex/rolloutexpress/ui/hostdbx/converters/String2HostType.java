package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostTypeQuery;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

/**
 * Converts a String to a HostType.
 *
 */
public class String2HostType implements Converter, Prefixes {

    /**
     * Converts a string, either "NM:" followed by a name or an optionally
     * "ID:" prefixed ID, to a HostType.
     */
    public static HostType convert(String src)
        throws PersistenceManagerException, RPCException
    {
        // Trimmed before the prefix tests. "NM:" and "ID:" must be upper case, and the remainder
        // is not trimmed.
        src = src.trim();
        
        if (src.startsWith("NM:")) {
            return SingleHostTypeQuery.byName(src.substring("NM:".length())).select();
        } else {
            if (src.startsWith("ID:")) {
                src =
                    src.substring("ID:".length());
            }
            
            // Input with no prefix, or with an unrecognised one such as "nm:", is treated as a
            // HostTypeID.
            return(HostTypeID2HostType.convert(new HostTypeID(src)));
        }
    }
}
