/*
 * Renders a result object as a detailed traceroute report. The public stream method wraps the
 * stream in a PrintWriter and hands off to the private dispatcher. The dispatcher converts the
 * object to a UITraceResult through the context's converter handler and passes it to
 * NetUtil.writeDetail with an empty prefix.
 */
package com.ellebex.rolloutexpress.ui.net.formatters;

import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.rolloutexpress.ui.Formatter;
import com.ellebex.rolloutexpress.ui.net.UINetMessage;
import com.ellebex.rolloutexpress.ui.net.converters.UITraceResult;

import java.io.OutputStream;
import java.io.PrintWriter;

public class DetailedFormatter implements Formatter {

    /**
     * A missing converter becomes a null return, meaning "not this type"; any other exception from
     * the handler propagates to the caller.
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
            pw.println(UINetMessage.RESULT_NO_RESULT.toString());
        } else {
            Object result = null;
            result = convert(src, UITraceResult.class);
            if (result != null) {
                // The cast makes Java pick the public UITraceResult overload instead of recursing
                // back into this method.
                write((UITraceResult)result, pw);
                return;
            }

            // Reached only when the converter handler yields null, so the message carries the
            // source's toString.
            throw new IllegalArgumentException(
                        new UINetMessage(UINetMessage.CANNOT_WRITE_OBJECT,
                                         src.toString()).toString());
        }
    }


    public void write(UITraceResult src, PrintWriter pw) throws Exception {
        NetUtil.writeDetail(pw, src, "");
    }


    public void write(Object src, OutputStream stream) throws Exception {
        PrintWriter pw = new PrintWriter(stream);
        write(src, pw);
        // Flushing pushes the buffered text into the stream, which is left open for the caller.
        pw.flush();
    }
}
