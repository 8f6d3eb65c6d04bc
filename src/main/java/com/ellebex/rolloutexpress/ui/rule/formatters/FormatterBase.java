/*
 * Prints rule results to an output stream. The public write wraps the stream in a PrintWriter; the
 * private write asks the context's converter handler for one RuleMetaData, then for an array, and
 * dispatches to the matching write. Subclasses supply the single-rule output, and arrays default
 * to a detailed listing.
 */
package com.ellebex.rolloutexpress.ui.rule.formatters;

import com.ellebex.rolloutexpress.event.rule.RuleMetaData;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.rolloutexpress.ui.Formatter;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Base class for the RuleMetaData formatters.
 *
 *
 */
public abstract class
FormatterBase implements Formatter {


    private static final String NO_RESULT = "ui.rule.format.NO_RESULT";


    // Returns null when no converter to the given class exists.
    private Object
    convert(Object src, Class dstClass)
            throws Exception {
        try {
            return Context.getConverterHandler().convert(src, dstClass);
        } catch (ConverterNotFoundException ex) {
            // A missing converter is not an error here; null lets the caller try the next target
            // type.
            return null;
        }
    }


    private void
    write(Object src, PrintWriter pw)
            throws Exception {

        if (src == null) {
            pw.println(Context.getMessageText(NO_RESULT));
            return;
        }

        Object result;

        result = convert(src, RuleMetaData.class);
        if (result != null) {
            write((RuleMetaData)result, pw);
            return;
        }

        result = convert(src, RuleMetaData[].class);
        if (result != null) {
            write((RuleMetaData[])result, pw);
            return;
        }

        // Reached when neither conversion applies; throws IllegalArgumentException naming the
        // source.
        PackageInfo.throwCannotWrite(src);
    }


    protected abstract void
    write(RuleMetaData rule, PrintWriter pw)
            throws Exception;


    protected void
    write(RuleMetaData[] ra, PrintWriter pw)
            throws Exception {
        RuleUtil.detailedWrite(pw, ra, "");
    }


    public void
    write(Object src, OutputStream out)
            throws Exception {
        PrintWriter pw = new PrintWriter(out);
        write(src, pw);
        // Flushed but not closed, so the caller's stream stays open.
        pw.flush();
    }


}
