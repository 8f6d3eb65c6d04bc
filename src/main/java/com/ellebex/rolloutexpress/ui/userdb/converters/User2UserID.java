/*
 * Reads the UserID held by a User. String2UserID uses it to turn a lookup by name into an ID.
 */
package com.ellebex.rolloutexpress.ui.userdb.converters;

import com.ellebex.rolloutexpress.systemmodel.userdb.User;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.ui.Converter;

public class User2UserID implements Converter
{
    public static UserID convert(User src)
    {
        return src.getUserID();
    }
}
