package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefID;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

public class String2ComponentTypeRefID implements Converter, Prefixes {
    /**
     * Accepts "NM:" followed by a name, "ID:" followed by an id, or a bare string, which is
     * treated as an id. Whitespace is trimmed before the case-sensitive prefix check but not again
     * after it, so "NM: x" looks up " x". A null src throws NullPointerException.
     */
    public static ComponentTypeRefID convert(String src)
        throws PersistenceManagerException, RPCException
    {
        src = src.trim();

        if (src.startsWith ("NM:")) {
            src = src.substring("NM:".length());
            return convertByName (src);
        }

        if (src.startsWith("ID:")) {
            src = src.substring("ID:".length());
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
    public static ComponentTypeRefID convertByID(String ID)
            throws PersistenceManagerException, RPCException {
        ComponentTypeRefID result = new ComponentTypeRefID(ID);

        // The fetched object is discarded. The id goes through the lookup so that any failure it
        // raises surfaces here rather than when the id is used later.
        ComponentTypeRefID2ComponentTypeRef.convert(result);

        return result;
    }

    /**
     * Converts a String which represents the name of an object
     * to its object representation.
     *
     * @param  refName the name to convert.
     *
     * @return the corresponding object representation.
     *
     * @exception PersistenceManagerException if there was an error trying to
     * perform the conversion.
     * @exception RPCException if there was an error trying to
     * perform the conversion.
     */
    public static ComponentTypeRefID convertByName(String refName)
            throws PersistenceManagerException, RPCException {
        ComponentTypeRef ref =
            String2ComponentTypeRef.convertByName (refName);

        // A name resolves to the full reference first, and only its id is returned.
        return ComponentTypeRef2ComponentTypeRefID.convert(ref);
    }
}
