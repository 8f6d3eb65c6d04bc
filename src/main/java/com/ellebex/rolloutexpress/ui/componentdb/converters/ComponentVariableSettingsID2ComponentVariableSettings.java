package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettingsID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converter to convert a given ComponentVariableSettingsID object to its
 * ComponentVariableSettings object.
 */
public class ComponentVariableSettingsID2ComponentVariableSettings implements Converter
{

    /**
     * Converts the given ComponentVariableSettingsID into a
     * (fully populated) ComponentVariableSettings object.
     */
    public static ComponentVariableSettings convert(ComponentVariableSettingsID src)
        throws PersistenceManagerException, RPCException
    {
        // Loads through the ID's own query on every call, with no caching here. Persistence and
        // RPC failures propagate unchanged to the caller.
        return src.getByIDQuery().select();
    }
}
