/*
 * Supplies FormatterBase's per-object output for the deep style. A single User, Group or
 * Permission is passed to UserUtil.deepWrite with an empty indent. Session variables, arrays and
 * login configurations keep the base class's detailed output.
 */
package com.ellebex.rolloutexpress.ui.userdb.formatters;

import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.User;

import java.io.PrintWriter;

public class DeepFormatter
    extends FormatterBase
{
    protected void write(User user, PrintWriter pw)
        throws Exception
    {
        UserUtil.deepWrite(pw, user, "");
    }

    protected void write(Group group, PrintWriter pw)
        throws Exception
    {
        UserUtil.deepWrite(pw, group, "");
    }

    protected void write(Permission permission, PrintWriter pw)
        throws Exception
    {
        UserUtil.deepWrite(pw, permission, "");
    }
}
