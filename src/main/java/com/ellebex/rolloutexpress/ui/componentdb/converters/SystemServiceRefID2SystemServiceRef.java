/*
 * Resolves a SystemServiceRefID to its SystemServiceRef by running the ID's by-ID query and
 * selecting the result.
 */
package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefID;
import com.ellebex.rolloutexpress.ui.Converter;

public class SystemServiceRefID2SystemServiceRef implements Converter {
    public static SystemServiceRef convert(SystemServiceRefID src)
        throws PersistenceManagerException, RPCException
    {
        // String2SystemServiceRefID.convertByID calls this only as an existence check and drops
        // the returned object.
        return src.getByIDQuery().select();
    }
}
