package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentTypeRefQuery;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

/**
 * Converter to convert a String to a ComponentTypeRef object.
 *
 */
public class String2ComponentTypeRef
    implements Converter, Prefixes
{

    /**
     * Converts the given prefixed ID string into a ComponentTypeRef object.
     *
     * <p>Recognized prefixes are NM: (Name) and ID:.  If the string is
     * not prefixed, the string is assumed to be an ID string.
     */
    public static ComponentTypeRef convert(String src)
        throws PersistenceManagerException, RPCException
    {
        ComponentTypeRef result;

        // trim all whitespace from beginning and end
        src = src.trim();

        // A case-sensitive NM: prefix, checked after trimming, selects name lookup. Otherwise the
        // text is an ID, with ID: stripped if present.
        if (src.startsWith("NM:"))
        {
            // we've got a name-based prefix
            src = src.substring("NM:".length());
            result = convertByName(src);
        }
        else
        {
            // we know we've got an ID, so strip its prefix
            if (src.startsWith("ID:"))
                src = src.substring("ID:".length());
            result = convertByID(src);
        }
        return(result);
    }

    /**
     * Converts the ID portion of the given prefixed ID string into a
     * ComponentTypeRef object.
     */
    public static ComponentTypeRef convertByID(String ID)
        throws PersistenceManagerException, RPCException
    {
        // Resolves the ID string first, then loads the object through that ID.
        ComponentTypeRefID refID = String2ComponentTypeRefID.convertByID(ID);
        return(ComponentTypeRefID2ComponentTypeRef.convert(refID));
    }

    /**
     * Converts the name portion of the given prefixed ID string into a
     * ComponentTypeRef object.
     */
    public static ComponentTypeRef convertByName(String name)
        throws PersistenceManagerException, RPCException
    {
        // The name is passed whole. Unlike component names, no folder path or version is split out
        // of it.
        return(SingleComponentTypeRefQuery.byName(name).select());
    }
}
