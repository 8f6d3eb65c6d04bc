/*
 * Turns user-entered text into a User. After trimming, "NM:" selects lookup by username through
 * the user manager. An optional "ID:" prefix, or no prefix, selects lookup by ID through
 * String2UserID and UserID2User.
 */
package com.ellebex.rolloutexpress.ui.userdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.userdb.User;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

public class String2User
    implements Converter,
               Prefixes
{


    public static User convert(String src)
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

    public static User convertByID(String ID)
        throws UserDBException, RPCException
    {
        // String2UserID.convertByID has already fetched this user once to check the ID, so the ID
        // path queries the user manager twice for the same user.
        return UserID2User.convert(
            String2UserID.convertByID(ID));
    }

    public static User convertByName(String username)
        throws UserDBException, RPCException
    {
        // Username lookup goes straight to the user manager, and a null result is passed to
        // PackageInfo.throwNoSuchUser.
        User result = Context.getUserDBAdmin().getUserManager().getUser(username);

        if (result == null) {
            PackageInfo.throwNoSuchUser(username);
        }

        return result;
    }
}
