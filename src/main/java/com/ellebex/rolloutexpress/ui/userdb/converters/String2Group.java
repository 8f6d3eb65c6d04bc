/*
 * Turns user-entered text into a Group. After trimming, a leading "NM:" selects lookup by group
 * name. An optional "ID:" prefix, or no prefix at all, selects lookup by ID. The ID path goes
 * through String2GroupID and GroupID2Group, while the name path queries the group manager
 * directly.
 */
package com.ellebex.rolloutexpress.ui.userdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

public class String2Group
    implements Converter,
               Prefixes
{



    public static Group convert(String src)
        throws UserDBException, RPCException
    {
        src = src.trim();
        // The prefix test is case-sensitive and only the outer text is trimmed, so "  NM:ops"
        // gives the name "ops", "NM: ops" gives " ops", and "nm:ops" falls through to the ID path
        // as the ID "nm:ops".
        if (src.startsWith("NM:")) {
            src = src.substring("NM:".length());
            return convertByName(src);
        } else {
            if (src.startsWith("ID:")) {
                src = src.substring("ID:".length());
            }
            return convertByID(src);
        }
    }

    public static Group convertByID(String ID)
        throws UserDBException, RPCException
    {
        return GroupID2Group.convert(
            String2GroupID.convertByID(ID));
    }

    public static Group convertByName(String groupName)
        throws UserDBException, RPCException
    {
        Group result = Context.getUserDBAdmin().getGroupManager().getGroup(groupName);
        // A null from the group manager is handed to PackageInfo.throwNoSuchGroup together with
        // the name that was not found.
        if (result == null) {
            PackageInfo.throwNoSuchGroup(groupName);
        }

        return result;
    }
}
