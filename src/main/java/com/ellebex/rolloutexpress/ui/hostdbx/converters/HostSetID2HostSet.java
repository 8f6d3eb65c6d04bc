package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts a <code>{@link HostSetID}</code> to a <code>{@link HostSet}</code>.
 * <em>This can cause a round-trip to the server.</em>
 *
 */
public class HostSetID2HostSet
    implements Converter
{
    
    /**
     * Convert <code>HostSetID</code> into a <code>HostSet</code> object.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     * @throws PersistenceManagerException
     *    if any problems were encountered locating the HostSet referenced
     *    by <code>src</code>.
     * @throws RPCException
     *    if problems were encountered connecting to the server.
     */
    public static HostSet convert (HostSetID src)
        throws PersistenceManagerException, RPCException
    {
        // Runs the ID's own query, so every call may reach the server and many IDs cost one lookup
        // each. Failures come back as the declared checked exceptions. A null src fails before any
        // query.
        return src.getByIDQuery().select ();
    }
}
