package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts a <code>{@link HostID}</code> to a <code>{@link Host}</code>.
 * <em>This can cause a round-trip to the server.</em>
 *
 */
public class HostID2Host
    implements Converter
{
    
    /**
     * Convert <code>HostID</code> into a <code>Host</code> object.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     * @throws PersistenceManagerException
     *    if any problems were encountered locating the Host referenced
     *    by <code>src</code>.
     * @throws RPCException
     *    if problems were encountered connecting to the server.
     */
    public static Host convert (HostID src)
        throws PersistenceManagerException, RPCException
    {
        // Runs the ID's own query, so every call may reach the server. Failures come back as the
        // declared checked exceptions. A null src fails before any query is made.
        return src.getByIDQuery().select ();
    }
}
