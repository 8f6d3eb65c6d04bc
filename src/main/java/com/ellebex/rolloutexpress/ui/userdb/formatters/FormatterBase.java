/*
 * Writes any result object to an output stream by finding which user-database type it can be
 * converted to and handing it to the matching typed write method. The public write wraps the
 * stream in a PrintWriter. The private write then tries the context's converter handler against
 * each target type in a fixed order. Subclasses supply the output for single users, groups and
 * permissions, while arrays, session variables and login configurations default to detailed
 * output. A null source prints a localized no-result message instead of failing.
 */
package com.ellebex.rolloutexpress.ui.userdb.formatters;

import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.LoginConfiguration;
import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariable;
import com.ellebex.rolloutexpress.systemmodel.userdb.User;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.rolloutexpress.ui.Formatter;

import java.io.OutputStream;
import java.io.PrintWriter;

public abstract class FormatterBase
    implements Formatter
{

    /**
     * Message key resolved through Context.getMessageText when the source is null.
     */
    private static final String NO_RESULT = "ui.udb.format.NO_RESULT";

    /**
     * Turns a missing converter into null so the dispatch chain moves on to the next target type;
     * a converter that itself returns null is treated the same way. Other exceptions from the
     * handler still propagate to the caller.
     */
    private Object convert(Object src, Class dstClass)
        throws Exception
    {
        try {
            return Context.getConverterHandler().convert(src, dstClass);
        } catch (ConverterNotFoundException ex) {
            return null;
        }
    }

    private void write(Object src, PrintWriter pw)
        throws Exception
    {
        if (src == null) {
            pw.println(Context.getMessageText(NO_RESULT));
            return;
        }

        Object result;

        // Order matters: the first target the converter handler can produce wins, so a source
        // convertible to both User and Group is written as a User.
        result = convert(src, User.class);
        if (result != null) {
            write((User) result, pw);
            return;
        }

        result = convert(src, Group.class);
        if (result != null) {
            write((Group) result, pw);
            return;
        }

        result = convert(src, Permission.class);
        if (result != null) {
            write((Permission) result, pw);
            return;
        }

        result = convert(src, SessionVariable.class);
        if (result != null) {
            write((SessionVariable) result, pw);
            return;
        }

        // All single-object targets are tried before any array target, so a source convertible to
        // both User and User[] is written as one User.
        result = convert(src, User[].class);
        if (result != null) {
            write((User[]) result, pw);
            return;
        }

        result = convert(src, Group[].class);
        if (result != null) {
            write((Group[]) result, pw);
            return;
        }

        result = convert(src, Permission[].class);
        if (result != null) {
            write((Permission[]) result, pw);
            return;
        }

        result = convert(src, SessionVariable[].class);
        if (result != null) {
            write((SessionVariable[]) result, pw);
            return;
        }

        result = convert(src, LoginConfiguration[].class);
        if (result != null) {
            write((LoginConfiguration[]) result, pw);
            return;
        }

        // base case
        PackageInfo.throwCannotWrite(src);
    }

    /**
     * Subclasses decide the layout for the three single-object types. The remaining overloads
     * below fall back to UserUtil.detailedWrite with an empty indent and can be overridden.
     */
    protected abstract void write(User user, PrintWriter pw)
        throws Exception;

    protected abstract void write(Group group, PrintWriter pw)
        throws Exception;

    protected abstract void write(Permission permission, PrintWriter pw)
        throws Exception;

    protected void write(SessionVariable var, PrintWriter pw)
        throws Exception
    {
        UserUtil.detailedWrite(pw, var, "");
    }

    protected void write(User[] userArray, PrintWriter pw)
        throws Exception
    {
        UserUtil.detailedWrite(pw, userArray, "");
    }

    protected void write(Group[] groupArray, PrintWriter pw)
        throws Exception
    {
        UserUtil.detailedWrite(pw, groupArray, "");
    }

    protected void write(Permission[] permissionArray, PrintWriter pw)
        throws Exception
    {
        UserUtil.detailedWrite(pw, permissionArray, "");
    }

    protected void write(SessionVariable[] varArray, PrintWriter pw)
        throws Exception
    {
        UserUtil.detailedWrite(pw, varArray, "");
    }

    protected void write(LoginConfiguration[] configArray, PrintWriter pw)
        throws Exception
    {
        UserUtil.detailedWrite(pw, configArray, "");
    }

    public void write(Object src, OutputStream out)
        throws Exception
    {
        // The writer is flushed but not closed, so the caller keeps ownership of the stream.
        // Without the flush, text buffered inside the PrintWriter could stay unwritten.
        PrintWriter pw = new PrintWriter(out);
        write(src, pw);
        pw.flush();
    }

}
