/*
 * Renders a result object as human-readable text on an output stream. The public write wraps the
 * stream in a PrintWriter and delegates to the private write. That method tries, in order, a
 * single DifferenceSettings, an array of DifferenceSettings and an array of RunningDiffBean, and
 * hands the first successful conversion to DifferenceUtil. A null result prints a localized "no
 * result" line, and anything no converter handles ends in IllegalArgumentException from
 * PackageInfo.
 */
package com.ellebex.rolloutexpress.ui.difference.formatters;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.event.query.bean.RunningDiffBean;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.rolloutexpress.ui.Formatter;

import java.io.OutputStream;
import java.io.PrintWriter;

public class DetailedFormatter implements Formatter {

    //
    // Constants
    //

    private static final String MSG_NO_RESULT =
        PackageInfo.MSG_PREFIX + ".NO_RESULT";

    
    //
    // Implementation of Formatter
    //

    private Object convert(Object src, Class dstClass) throws Exception {
        // A missing converter is turned into null so the caller can fall through to the next
        // target type; any other exception from the converter still propagates.
        try {
            return Context.getConverterHandler().convert(src, dstClass);
        } catch (ConverterNotFoundException ex) {
        }
        return null;
    }

    private void write(Object src, PrintWriter pw) throws Exception {
        Object         result;

        if (src == null) {
            pw.println(Context.getMessageText(MSG_NO_RESULT));
            return;
        }

        // Order matters: the first target type that converts wins, so a source convertible to
        // several types is always written as a single settings object before either array form.
        if ((result = convert(src, DifferenceSettings.class)) != null) {
            DifferenceUtil.write(pw, (DifferenceSettings)result, "");
            return;
        } else if ((result = convert(src, DifferenceSettings[].class)) != null) {
            DifferenceUtil.write(pw, (DifferenceSettings[])result, "");
            return;
        } else if ((result = convert(src, RunningDiffBean[].class)) != null) {
            DifferenceUtil.write(pw, (RunningDiffBean[])result, "");
            return;
        }

        PackageInfo.throwCannotWrite(src);
    }

    public void write(Object src, OutputStream out) throws Exception {
        PrintWriter   pw;

        pw = new PrintWriter(out);
        write(src, pw);
        // Flushing pushes the buffered text to the stream without closing it, so the caller still
        // owns the stream.
        pw.flush();
    }

}
