package com.ellebex.rolloutexpress.ui.net.formatters;

import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.rolloutexpress.ui.Formatter;
import com.ellebex.rolloutexpress.ui.net.UINetMessage;
import com.ellebex.rolloutexpress.ui.net.converters.UITraceResult;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Writes a trace result in detailed form. Any input that cannot be converted to UITraceResult is
 * rejected.
 */
public class DetailedFormatter implements Formatter {

    /**
     * Returns null when no converter exists for this pair, so callers can test the result. Any
     * other conversion failure propagates.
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
            // The target class is loaded on first use and then cached in the static field.
            result = convert(src, (uiTraceResultClass == null ? (uiTraceResultClass = classFor("com.ellebex.rolloutexpress.ui.net.converters.UITraceResult")) : uiTraceResultClass));
            if (result != null) {
                write((UITraceResult)result, pw);
                return;
            }

            throw new IllegalArgumentException(
                        new UINetMessage(UINetMessage.CANNOT_WRITE_OBJECT,
                                         src.toString()).toString());
        }
    }


    public void write(UITraceResult src, PrintWriter pw) throws Exception {
        NetUtil.writeDetail(pw, src, "");
    }


    /**
     * The stream is wrapped but never closed, so the caller keeps ownership of it. The flush
     * pushes out whatever the writer buffered.
     */
    public void write(Object src, OutputStream stream) throws Exception {
        PrintWriter pw = new PrintWriter(stream);
        write(src, pw);
        pw.flush();
    }

    static Class uiTraceResultClass;

    static Class classFor(String x0) {
        try {
            try {
                return Class.forName(x0);
            } catch(ClassNotFoundException x1) {
                // A missing class surfaces as NoClassDefFoundError, with the lookup failure kept
                // as its cause.
                throw new NoClassDefFoundError().initCause(x1);
            }
        } catch(Throwable x2) {
            throw rethrow(x2);
        }
    }
    /**
     * The unchecked cast lets any Throwable, checked or not, leave a method that declares none.
     */
    private static <T extends Throwable> RuntimeException rethrow( Throwable x ) throws T {
        throw (T)x;
    }
}
