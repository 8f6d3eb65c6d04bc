/*
 * Gives the upgrade-task formatters a shared entry point. write wraps the output stream in a
 * PrintWriter and then tries to convert the source object, first to a single UpgradeTaskStatus and
 * then to an array of UpgradeTaskSummary. The first conversion that succeeds picks which abstract
 * write overload the subclass handles. If both conversions yield null, an IllegalArgumentException
 * is thrown. The writer is flushed once at the end.
 */
package com.ellebex.rolloutexpress.ui.node.formatters;

import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskStatus;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskSummary;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.rolloutexpress.ui.Formatter;

import java.io.OutputStream;
import java.io.PrintWriter;

public abstract class FormatterBase implements Formatter {

    //
    // Messages
    //
    private static final String NO_RESULT = PackageInfo.PACKAGE_PREFIX + ".NO_RESULT";

    /**
     * Turns a missing converter into null so that write can go on to the next target type. Any
     * other exception is passed to the caller.
     */
    private Object convert(Object src, Class dstClass)
            throws Exception {
        try {
            return Context.getConverterHandler().convert(src, dstClass);
        } catch (ConverterNotFoundException ex) {
            return null;
        }
    }

    private void write(Object src, PrintWriter out)
            throws Exception {
        if (null == src) {
            out.println(Context.getMessageText(NO_RESULT));
            return;
        }

        // The order matters. If an object could convert to both types, it is always printed as a
        // single status.
        Object result = convert(src, UpgradeTaskStatus.class);
        if (result != null) {
            write((UpgradeTaskStatus)result, out);
            return;
        }
        result = convert(src, UpgradeTaskSummary[].class);
        if (result != null) {
            write((UpgradeTaskSummary[])result, out);
            return;
        }

        // Always throws an IllegalArgumentException whose text includes the source object.
        PackageInfo.throwCannotWrite(src);
    }

    protected abstract void write(UpgradeTaskStatus us, PrintWriter out)
           throws Exception;

    protected abstract void write(UpgradeTaskSummary[] us, PrintWriter out)
           throws Exception;

    /**
     * {@inheritDoc}
     */
    public void write(Object src, OutputStream os) throws Exception {
        // The writer is flushed but not closed, so the stream stays open and remains the caller's
        // to manage.
        PrintWriter out = new PrintWriter(os);
        write(src, out);
        out.flush();
    }
}
