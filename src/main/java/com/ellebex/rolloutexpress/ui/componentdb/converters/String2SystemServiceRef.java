package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleSystemServiceRefQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefID;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

public class String2SystemServiceRef implements Converter, Prefixes {
    public static SystemServiceRef convert(String src)
            throws PersistenceManagerException, RPCException {
        // Same prefix rules as the other converters: whitespace is trimmed once, the check is
        // case-sensitive, and unprefixed input is treated as an id.
        src = src.trim();

        if (src.startsWith ("NM:")) {
            src = src.substring("NM:".length());
            return convertByName(src);
        }

        if (src.startsWith("ID:")) {
            src = src.substring ("ID:".length());
        }
        return convertByID(src);
    }

    /**
     * Converts a String which represents the ID of the
     * object to its object representation.
     *
     * @param  ID the id to convert.
     *
     * @return the corresponding object representation.
     *
     * @exception PersistenceManagerException if there was an error trying to
     * perform the conversion.
     * @exception RPCException if there was an error trying to
     * perform the conversion.
     */
    public static SystemServiceRef convertByID(String ID)
            throws PersistenceManagerException, RPCException {
        // String2SystemServiceRefID.convertByID already runs a lookup on this id. The select below
        // runs it again, so each call does two lookups.
        SystemServiceRefID systemServiceRefID =
                String2SystemServiceRefID.convertByID(ID);

        return SystemServiceRefID2SystemServiceRef.convert(
                systemServiceRefID);
    }

    /**
     * Converts a String which represents the name of an object
     * to its object representation.
     *
     * @param  name the name to convert.
     *
     * @return the corresponding object representation.
     *
     * @exception PersistenceManagerException if there was an error trying to
     * perform the conversion.
     * @exception RPCException if there was an error trying to
     * perform the conversion.
     */
    public static SystemServiceRef convertByName(String name)
            throws PersistenceManagerException, RPCException {
        // The name goes straight to a by-name query, with no folder or version parsing.
        return SingleSystemServiceRefQuery.byName(name).select();
    }
}
