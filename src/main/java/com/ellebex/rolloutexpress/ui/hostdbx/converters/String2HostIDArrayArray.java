package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.String2StringArray;
import com.ellebex.util.logger.Logger;

import java.util.Vector;

/**
 * Convert String to a 2D array of HostID objects.
 *
 * Semicolons (;) separate arrays and commas (,) separate hostname structures.
 * In otherwords, typical usage would look like: "H:a,H:b,HS:c;H:d"
 *
 */
public class String2HostIDArrayArray
    extends HostIDArrayArrayBase
    implements Converter
{
    public final static String HOST_QUALIFIER = "H:";
    public final static String HOST_SET_QUALIFIER = "HS:";

    /**
     * Each ';'-separated group becomes one row. "H:a,H:b,HS:c;H:d" gives two rows: the first holds
     * a, b and every host of set c, and the second holds d.
     */
    public static HostID[][] convert(String src)
        throws PersistenceManagerException,
               PersistenceManagerException,
               RPCException {
        // -- Divide string up into hostID arrays.
        String2StringArray c = new String2StringArray();
        // The same splitter is reused, first with ';' for rows and then with ',' within each row.
        c.setDelimiters(";");
        String [] arrays = c.convert(src);
        HostID[][] result = new HostID[arrays.length][];

        // -- Divide up sub arrays into individual host structures.
        c.setDelimiters(",");

        Vector hostIDs = new Vector();

        // -- convert each hostID structure to either a HostSet or a Host
        //    depending on the qualifiers; unqualified entries are skipped.
        for (int i = 0; i < arrays.length; i++) {
            String [] strIDs = c.convert(arrays[i]);

            for (int j = 0; j < strIDs.length; j++) {
                // "HS:" entries never match "H:" because their second character is 'S', so the
                // order of these tests does not matter. Entries with neither qualifier are dropped
                // without error.
                if (strIDs[j].startsWith(HOST_QUALIFIER)) {
                    hostIDs.add(String2HostID.convert(strIDs[j].substring(
                        HOST_QUALIFIER.length())));
                } else if (strIDs[j].startsWith(HOST_SET_QUALIFIER)) {
                    // -- if we hit a host set, find all of the hosts in it
                    //    and add each to the array.
                    HostSetID setID = String2HostSetID.convert(strIDs[j]
                            .substring(HOST_SET_QUALIFIER.length()));

                    SummaryHost[] hosts =
                        setID.getAllHostsQuery().selectSummaryView();
                    for (int k = 0; k < hosts.length; k++) {
                        // Hosts are not de-duplicated, so a host named directly and also found in
                        // a listed set appears twice in the row.
                        hostIDs.add(hosts[k].getID());
                    }
                }
            }

            // A row with no qualified entries yields a zero-length array, not null.
            result[i] =
                (HostID []) hostIDs.toArray(new HostID[hostIDs.size()]);

            // The vector is shared across rows. Without clearing it, each row would also contain
            // the hosts of all earlier rows.
            hostIDs.clear();
        }

        // The per-element strings are only built when debug logging is on.
        if (Logger.isDebugEnabled(String2HostIDArrayArray.class)) {
            for (int i = 0; i < result.length; i++) {
                for (int j = 0; j < result[i].length; j++) {
                    Logger.debug("[" + i + "," + j + "]=" + result[i][j],
                                 String2HostIDArrayArray.class);
                }
            }
        }

        return result;
    }
}
