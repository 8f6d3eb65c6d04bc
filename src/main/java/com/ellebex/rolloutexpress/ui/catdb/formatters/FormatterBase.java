/*
 * Writes an arbitrary result object as category text. The public write wraps the stream,
 * dispatches by what the object can be converted to, and then flushes. Subclasses supply the
 * single-category layout and may replace the array table.
 */
package com.ellebex.rolloutexpress.ui.catdb.formatters;

import com.ellebex.rolloutexpress.systemmodel.catdb.Category;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.rolloutexpress.ui.Formatter;

import java.io.OutputStream;
import java.io.PrintWriter;

public abstract class FormatterBase implements Formatter {
    private static final String NO_RESULT =
        PackageInfo.PACKAGE_PREFIX + ".NO_RESULT";

    private Object convert(Object src, Class dstClass) throws Exception {
        try {
            return Context.getConverterHandler().convert(src, dstClass);
        } catch (ConverterNotFoundException ex) {
            return null;
        }
    }

    private void write(Object src, PrintWriter pw) throws Exception {
        if ( src == null ) {
            pw.println(Context.getMessageText(NO_RESULT));
            return;
        }
        // A single Category is tried before Category[], so an object convertible to both prints in
        // single form.
        Object result
            = convert(src, Category.class);
        if ( result != null ) {
            write((Category) result, pw);
            return;
        }
        result
            = convert(src, Category[].class);
        if ( result != null ) {
            write((Category[]) result, pw);
            return;
        }
        // Reached only when neither conversion applies; throws IllegalArgumentException.
        PackageInfo.throwCannotWrite(src);
    }

    protected abstract void write(Category cat, PrintWriter pw)
        throws Exception;

    protected void write(Category[] cats, PrintWriter pw) throws Exception {
        CategoryUtil.detailedWrite(pw, cats, "");
    }

    public void write(Object src, OutputStream out)
        throws Exception {
        PrintWriter pw = new PrintWriter(out);
        write(src, pw);
        // Flushed but not closed, which leaves the caller's stream open.
        pw.flush();
    }
}
