package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettingsID;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

public class String2ComponentVariableSettingsID
    implements Converter, Prefixes
{
    /*
    /////////////////////////////////////////////////////////////////////////
    //
    //  Public Class Methods
    //
    /////////////////////////////////////////////////////////////////////////
    */

    public static ComponentVariableSettingsID convert(String src)
        throws PersistenceManagerException, RPCException
    {
        // Same prefix rules as the other converters: whitespace is trimmed once, and input with no
        // prefix is treated as an id.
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
    public static ComponentVariableSettingsID convertByID(String ID)
            throws RPCException, PersistenceManagerException
    {
        ComponentVariableSettingsID result =
                new ComponentVariableSettingsID(ID);

        // The fetched settings are discarded. The id goes through the lookup so that any failure
        // it raises surfaces here before the id is returned.
        ComponentVariableSettingsID2ComponentVariableSettings.convert(result);

        return result;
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
    public static ComponentVariableSettingsID convertByName(String name)
            throws PersistenceManagerException, RPCException {
        // This takes the same name format as String2ComponentVariableSettings.convertByName. The
        // full settings object is loaded just to read its id.
        ComponentVariableSettings vs =
             String2ComponentVariableSettings.convertByName (name);

        return
            (ComponentVariableSettings2ComponentVariableSettingsID
             .convert (vs));
    }
}
