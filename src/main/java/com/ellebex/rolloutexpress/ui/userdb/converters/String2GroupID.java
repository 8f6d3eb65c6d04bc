/*
 * Turns user-entered text into a GroupID using the same trimmed "NM:"/"ID:" prefix rules as
 * String2Group. Name input is resolved to a full Group first, and its ID is read back through
 * Group2GroupID. ID input is wrapped as given but checked by a group lookup before it is returned.
 */
package com.ellebex.rolloutexpress.ui.userdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

public class String2GroupID
    implements Converter,
               Prefixes
{


    public static GroupID convert(String src)
        throws UserDBException, RPCException
    {
        src = src.trim();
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

    public static GroupID convertByID(String ID)
        throws UserDBException, RPCException
    {
        GroupID result = new GroupID(ID);
        // The looked-up Group is discarded. What this call contributes is any exception raised by
        // the lookup, which propagates before the new ID reaches the caller.
        GroupID2Group.convert(result);
        return result;
    }

    public static GroupID convertByName(String groupName)
        throws UserDBException, RPCException
    {
        return Group2GroupID.convert(
            String2Group.convertByName(groupName));
    }
}
