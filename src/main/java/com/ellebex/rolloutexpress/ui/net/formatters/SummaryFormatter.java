/*
 * Renders a result object as a summary. The object is first converted to a UITraceResult and,
 * failing that, to a PingResult, and the matching NetUtil.write overload prints it with an empty
 * prefix. The public stream method wraps the stream in a PrintWriter, dispatches, then flushes. A
 * null source prints a fixed no-result line. An object matching neither type raises
 * IllegalArgumentException.
 */
package com.ellebex.rolloutexpress.ui.net.formatters;

import com.ellebex.rolloutexpress.net.transport.PingResult;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.rolloutexpress.ui.Formatter;
import com.ellebex.rolloutexpress.ui.net.UINetMessage;
import com.ellebex.rolloutexpress.ui.net.converters.UITraceResult;

import java.io.OutputStream;
import java.io.PrintWriter;

public class SummaryFormatter implements Formatter {

    /**
     * A missing converter is returned as null so that the dispatcher can try the next target type;
     * other failures from the handler propagate.
     */
    private Object convert(Object src, Class dstClass) throws Exception {
        Object result = null;
        try {
            result = Context.getConverterHandler().convert(src, dstClass);
        } catch (ConverterNotFoundException ex) {
            result = null;
        }

        return result;
    }

    private void write(Object src, PrintWriter pw) throws Exception {

        if (src == null) {
            pw.println("No result");
        } else {
            Object result = null;
            // The trace conversion is tried first, so a source that converts to both types is
            // printed as a traceroute.
            result = convert(src, UITraceResult.class);
            if (result != null) {
                write((UITraceResult)result, pw);
                return;
            }

            result = convert(src, PingResult.class);
            if (result != null) {
                // The cast steers overload resolution to the PingResult method rather than this
                // private one.
                write((PingResult)result, pw);
                return;
            }

            throw new IllegalArgumentException(
                        new UINetMessage(UINetMessage.CANNOT_WRITE_OBJECT,
                                         src.toString()).toString());
        }
    }


    public void write(UITraceResult src, PrintWriter pw) throws Exception {
        NetUtil.write(pw, src, "");
    }


    public void write(PingResult src, PrintWriter pw) throws Exception {
        NetUtil.write(pw, src, "");
    }


    public void write(Object src, OutputStream stream) throws Exception {
        PrintWriter pw = new PrintWriter(stream);
        write(src, pw);
        // Flushing sends the text on without closing the caller's stream.
        pw.flush();
    }
}
