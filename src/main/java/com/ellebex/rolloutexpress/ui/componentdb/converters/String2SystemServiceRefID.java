package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefID;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

public class String2SystemServiceRefID
    implements Converter, Prefixes {
    public static SystemServiceRefID convert(String src)
        throws PersistenceManagerException, RPCException
    {
        // Same prefix rules as the other converters. Text after the prefix is not trimmed again,
        // and a null src throws NullPointerException.
        src = src.trim();

        if (src.startsWith ("NM:")) {
            src = src.substring("NM:".length());
            return convertByName (src);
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
    public static SystemServiceRefID convertByID(String ID)
        throws PersistenceManagerException, RPCException
    {
        SystemServiceRefID result = new SystemServiceRefID(ID);

        // The fetched reference is discarded. The id goes through the lookup so that any failure
        // it raises surfaces here before the id is returned.
        SystemServiceRefID2SystemServiceRef.convert(result);

        return result;
    }

    /**
     * Converts a String which represents the name of an object
     * to its object representation.
     *
     * @param  systemServiceRefName the name to convert.
     *
     * @return the corresponding object representation.
     *
     * @exception PersistenceManagerException if there was an error trying to
     * perform the conversion.
     * @exception RPCException if there was an error trying to
     * perform the conversion.
     */
    public static SystemServiceRefID convertByName(String
            systemServiceRefName)
        throws PersistenceManagerException, RPCException
    {
        // The full reference is loaded by name just to read its id, so this depends on
        // String2SystemServiceRef.convertByName.
        SystemServiceRef systemServiceRef =
            String2SystemServiceRef.convertByName(systemServiceRefName);

        return SystemServiceRef2SystemServiceRefID.convert(systemServiceRef);
    }
}
