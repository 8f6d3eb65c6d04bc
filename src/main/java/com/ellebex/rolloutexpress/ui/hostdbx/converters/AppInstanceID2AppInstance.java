package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts an <code>{@link AppInstanceID}</code> to an
 * <code>{@link AppInstance}</code>.
 * <em>This can cause a round-trip to the server.</em>
 *
 */
public class AppInstanceID2AppInstance
    implements Converter
{
    
    /**
     * Convert <code>AppInstanceID</code> into an <code>AppInstance</code>
     * object.
     * @param src The mandatory source object to use for the conversion.
     * @return The converted object.
     * @throws PersistenceManagerException
     *    if any problems were encountered locating the AppInstance referenced
     *    by <code>src</code>.
     * @throws RPCException
     *    if problems were encountered connecting to the server.
     */
    public static AppInstance convert (AppInstanceID src)
        throws PersistenceManagerException, RPCException
    {
        // Runs the ID's own query, so every call may reach the server and converting many IDs
        // costs one lookup each. Lookup and connection failures come back as the declared checked
        // exceptions. A null src fails before any query is made.
        return src.getByIDQuery().select ();
    }
}
