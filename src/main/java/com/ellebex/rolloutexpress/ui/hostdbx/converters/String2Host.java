package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostQuery;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

/**
 * Converts a String to a Host.
 *
 */
public class String2Host implements Converter, Prefixes {

    /**
     * Converts a string, either "NM:" followed by a name or an optionally
     * "ID:" prefixed ID, to a Host.
     */
    public static Host convert(String src)
        throws PersistenceManagerException, RPCException
    {
        // Trimming comes before the prefix checks, so " NM:web1" is read by name. The text after a
        // prefix is not trimmed again, and the prefixes are case-sensitive.
        src = src.trim();

        if (src.startsWith("NM:")) {
            return convertByName(src.substring("NM:".length()));
        } else {
            if (src.startsWith("ID:")) {
                src =
                    src.substring("ID:".length());
            }

            // Anything not starting with "NM:" is taken as an ID, with or without the "ID:"
            // prefix.
            return(HostID2Host.convert(new HostID(src)));
        }
    }


    /**
     * Given a Host name, return a Host object.
     *
     * @param hostName The name of the host to find.
     *
     * @return The Host of the given name.
     *
     * @throws PersistenceManagerException If there is a problem error accessing
     * the database.
     */
    public static Host convertByName(String hostName) throws PersistenceManagerException, RPCException {
        Host host = null;

        try {
            host = SingleHostQuery.byName(hostName).select();
        } catch (NoResultsFoundException ex) {
            // A missing name is reported through PackageInfo.throwNoSuchHost instead of letting
            // NoResultsFoundException escape.
            PackageInfo.throwNoSuchHost(hostName);
        }

        return host;
    }


}
