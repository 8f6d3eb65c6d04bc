package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSetQuery;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

/**
 * Converts a String to a HostSet.
 *
 */
public class String2HostSet implements Converter, Prefixes {

    /**
     * Converts a string, either "NM:" followed by a name or an optionally
     * "ID:" prefixed ID, to a HostSet.
     */
    public static HostSet convert(String src)
        throws PersistenceManagerException, RPCException
    {
        // Trimming first keeps surrounding whitespace from hiding a prefix. Text after the prefix
        // is used as is.
        src = src.trim();
        
        if (src.startsWith("NM:")) {
            // Only "NM:" selects a lookup by name. Every other input, including unknown prefixes,
            // is parsed as a HostSetID.
            return SingleHostSetQuery.byName(src.substring("NM:".length())).select();
        } else {
            if (src.startsWith("ID:")) {
                src =
                    src.substring("ID:".length());
            }
            
            return(HostSetID2HostSet.convert(new HostSetID(src)));
        }
    }
}
