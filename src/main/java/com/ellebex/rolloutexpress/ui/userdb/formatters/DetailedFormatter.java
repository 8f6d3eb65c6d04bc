/*
 * Supplies FormatterBase's per-object output for the detailed style. Single users, groups and
 * permissions go to UserUtil.detailedWrite with an empty indent. Because the base class's defaults
 * call the same method, every type FormatterBase dispatches is written by detailedWrite.
 */
package com.ellebex.rolloutexpress.ui.userdb.formatters;

import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.User;

import java.io.PrintWriter;

public class DetailedFormatter
    extends FormatterBase
{
    protected void write(User user, PrintWriter pw)
        throws Exception
    {
        UserUtil.detailedWrite(pw, user, "");
    }

    protected void write(Group group, PrintWriter pw)
        throws Exception
    {
        UserUtil.detailedWrite(pw, group, "");
    }

    protected void write(Permission permission, PrintWriter pw)
        throws Exception
    {
        UserUtil.detailedWrite(pw, permission, "");
    }
}
