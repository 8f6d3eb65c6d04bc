/*
 * Fetches the User for a UserID from the user manager of the context's user-database admin.
 * String2User and String2UserID route their ID-based conversions through it.
 */
package com.ellebex.rolloutexpress.ui.userdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.userdb.User;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.Converter;

public class UserID2User implements Converter
{
    public static User convert(UserID src)
        throws UserDBException, RPCException
    {
        return Context.getUserDBAdmin().getUserManager().getUser(src);
    }
}
