/*
 * Turns user-entered text into a UserID using the same trimmed "NM:"/"ID:" prefix rules as
 * String2User. Name input is resolved to a full User first, and its ID is read back with
 * User2UserID. ID input is wrapped as given after a user lookup.
 */
package com.ellebex.rolloutexpress.ui.userdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

public class String2UserID
    implements Converter,
               Prefixes
{


    public static UserID convert(String src)
        throws UserDBException, RPCException
    {
        src = src.trim();
        if (src.startsWith("NM:")) {
            src = src.substring("NM:".length());
            return convertByName(src);
        } else {
            // For example, "  ID:abc " becomes "abc" after trim and strip, and plain "abc" gives
            // the same ID.
            if (src.startsWith("ID:")) {
                src = src.substring("ID:".length());
            }
            return convertByID(src);
        }
    }

    public static UserID convertByID(String ID)
        throws UserDBException, RPCException
    {
        UserID result = new UserID(ID);
        // The fetched User is not used. Any exception the lookup raises propagates before the ID
        // is returned.
        UserID2User.convert(result);
        return result;
    }

    public static UserID convertByName(String username)
        throws UserDBException, RPCException
    {
        return User2UserID.convert(
            String2User.convertByName(username));
    }
}
