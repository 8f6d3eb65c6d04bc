/*
 * Writes results that convert to a Permission array using UserUtil.nonFolderWrite. It handles null
 * and looks up converters the same way FormatterBase does, but tries only one target type. Any
 * other non-null source goes to PackageInfo.throwCannotWrite, which raises
 * IllegalArgumentException.
 */
package com.ellebex.rolloutexpress.ui.userdb.formatters;

import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.rolloutexpress.ui.Formatter;

import java.io.OutputStream;
import java.io.PrintWriter;

public class NonFolderFormatter
    implements Formatter
{
    private static final String MSG_NO_RESULT = "ui.udb.format.NO_RESULT";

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
            pw.println(Context.getMessageText(MSG_NO_RESULT));
            return;
        }

        Object result;

        // Unlike FormatterBase, a single Permission is never tried here; only a conversion to
        // Permission[] is accepted.
        result = convert(src, Permission[].class);
        if (result != null) {
            UserUtil.nonFolderWrite(pw, (Permission[]) result, "");
            return;
        }

        // base case
        PackageInfo.throwCannotWrite(src);
    }

    public void write(Object src, OutputStream out)
        throws Exception
    {
        PrintWriter pw = new PrintWriter(out);
        write(src, pw);
        pw.flush();
    }
}
