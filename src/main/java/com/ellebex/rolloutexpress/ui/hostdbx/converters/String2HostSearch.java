package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearch;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSearchQuery;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

/**
 * Converts a String to a HostSearch.
 *
 */
public class String2HostSearch implements Converter, Prefixes {

    /**
     * Converts a string, either "NM:" followed by a name or an optionally
     * "ID:" prefixed ID, to a HostSearch.
     */
    public static HostSearch convert(String src)
        throws PersistenceManagerException, RPCException
    {
        // Trimmed before the prefix checks. The name or ID after the prefix is passed on
        // untrimmed, and the prefixes are case-sensitive.
        src = src.trim();
        
        if (src.startsWith("NM:")) {
            // Unlike String2Host, a missing name is not caught here, and any exception from
            // select() propagates to the caller.
            return SingleHostSearchQuery.byName(src.substring("NM:".length())).select();
        } else {
            if (src.startsWith("ID:")) {
                src =
                    src.substring("ID:".length());
            }
            
            return(HostSearchID2HostSearch.convert(new HostSearchID(src)));
        }
    }
}
