package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converter to convert a given ComponentTypeRefID object to its ComponentTypeRef object.
 *
 */
public class ComponentTypeRefID2ComponentTypeRef implements Converter
{

    /**
     * Converts the given ComponentTypeRefID into a (fully populated) 
     * ComponentTypeRef object.
     */
    public static ComponentTypeRef convert(ComponentTypeRefID src)
        throws PersistenceManagerException, RPCException
    {
        // Each call runs a fresh query built from the ID. Persistence and RPC failures propagate
        // to the caller unchanged.
        return src.getByIDQuery().select();
    }

}
