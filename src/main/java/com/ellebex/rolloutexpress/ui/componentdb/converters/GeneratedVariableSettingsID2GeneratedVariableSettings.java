package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.GeneratedVariableSettings;
import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converter to convert a given GeneratedVariableSettingsID object to its
 * GeneratedVariableSettings object.
 */
public class GeneratedVariableSettingsID2GeneratedVariableSettings implements Converter
{
    /**
     * Converts the given GeneratedVariableSettingsID into a
     * (fully populated) GeneratedVariableSettings object.
     */
    public static GeneratedVariableSettings convert(GeneratedVariableSettingsID src)
        throws ConfigGenException, RPCException
    {
        // This asks the variable settings manager held by Context, not a query on the ID. Failures
        // therefore arrive as ConfigGenException or RPCException.
        return Context.getVariableSettingsManager().getVariableSettings(src);
    }
}
