package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converter to convert a given ComponentID object to its Component object.
 *
 */
public class ComponentID2Component implements Converter
{

    /**
     * Converts the given ComponentID into a (fully populated) Component
     * object.
     */
    public static Component convert(ComponentID src)
        throws PersistenceManagerException, RPCException
    {
        // Runs the ID's own query on every call, with no caching here. Persistence and RPC
        // failures propagate to the caller.
        return src.getByIDQuery().select();
    }

}
