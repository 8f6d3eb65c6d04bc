package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearch;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts a <code>{@link HostSearchID}</code> to a <code>{@link HostSearch}</code>.
 * <em>This can cause a round-trip to the server.</em>
 *
 */
public class HostSearchID2HostSearch
    implements Converter
{
    
    /**
     * Convert <code>HostSearchID</code> into a <code>HostSearch</code> object.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     * @throws PersistenceManagerException
     *    if any problems were encountered locating the HostSearch referenced
     *    by <code>src</code>.
     * @throws RPCException
     *    if problems were encountered connecting to the server.
     */
    public static HostSearch convert (HostSearchID src)
        throws PersistenceManagerException, RPCException
    {
        // Runs the ID's own query, so every call may reach the server and many IDs cost one lookup
        // each. Failures come back as the declared checked exceptions. A null src fails before any
        // query.
        return src.getByIDQuery().select ();
    }
}
