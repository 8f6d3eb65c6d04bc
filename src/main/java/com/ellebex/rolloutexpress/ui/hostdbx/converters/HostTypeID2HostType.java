package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts a <code>{@link HostTypeID}</code> to a <code>{@link HostType}</code>.
 * <em>This can cause a round-trip to the server.</em>
 *
 */
public class HostTypeID2HostType
    implements Converter
{
    
    /**
     * Convert <code>HostTypeID</code> into a <code>HostType</code> object.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     * @throws PersistenceManagerException
     *    if any problems were encountered locating the HostType referenced
     *    by <code>src</code>.
     * @throws RPCException
     *    if problems were encountered connecting to the server.
     */
    public static HostType convert (HostTypeID src)
        throws PersistenceManagerException, RPCException
    {
        // Runs the ID's own query, so every call may reach the server and many IDs cost one lookup
        // each. Failures come back as the declared checked exceptions. A null src fails before any
        // query.
        return src.getByIDQuery().select ();
    }
}
