/*
 * Writes a component variable settings object in the defaults-and-overrides layout. The public
 * write wraps the stream in a PrintWriter. The private write prints a no-result message for null
 * input, converts the source to ComponentVariableSettings and passes it to ComponentDBUtil. Input
 * that does not convert raises IllegalArgumentException through PackageInfo.
 */
package com.ellebex.rolloutexpress.ui.componentdb.formatters;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.rolloutexpress.ui.Formatter;

import java.io.OutputStream;
import java.io.PrintWriter;

public class DefaultsAndOverridesFormatter implements Formatter {
    private static final String MSG_NO_RESULT = "ui.cdb.format.NO_RESULT";

    /**
     * Turns a missing converter into null so the caller falls through to the error path; any other
     * exception from the handler propagates.
     */
    private Object convert(Object src, Class cls) throws Exception {
        try {
            return Context.getConverterHandler().convert(src, cls);
        } catch (ConverterNotFoundException e) {}
        return null;
    }

    private void write(Object src, PrintWriter writer) throws Exception {
        if (src == null) {
            writer.println(Context.getMessageText(MSG_NO_RESULT));
            return;
        }

        Object result;

        // ComponentVariableSettings to defaults and overrides
        if ((result = convert(src, ComponentVariableSettings.class))
                != null) {
            ComponentDBUtil.defaultsAndOverridesWrite(writer, (ComponentVariableSettings) result, "");
            return;
        }
        PackageInfo.throwCannotWrite(src);
    }

    public void write(Object src, OutputStream out) throws Exception {
        PrintWriter writer = new PrintWriter(out);
        write(src, writer);
        // The flush is needed because the PrintWriter buffers output and is never closed, which
        // also leaves the caller's stream open.
        writer.flush();
    }
}
