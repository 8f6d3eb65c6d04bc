/*
 * Writes component database values in a detailed text layout. The public write wraps the stream in
 * a PrintWriter and flushes it afterwards. The private write tries to convert the source to each
 * supported type in a fixed order, and the first conversion that yields a non-null value is
 * printed through the matching ComponentDBUtil overload. Dependency arrays go to the protected
 * writeDependency hook, which subclasses override because the base version rejects them. Null
 * input prints a no-result message, and input that does not convert throws
 * IllegalArgumentException.
 */
package com.ellebex.rolloutexpress.ui.componentdb.formatters;

import com.ellebex.rolloutexpress.config.GeneratedVariableSettings;
import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.installdb.Dependency;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.rolloutexpress.ui.Formatter;

import java.io.OutputStream;
import java.io.PrintWriter;

public class DetailedFormatter implements Formatter {
    private static final String MSG_NO_RESULT = "ui.cdb.format.NO_RESULT";
    /**
     * Turns a missing converter into null so the dispatch chain can move to the next type. Any
     * other exception from the handler propagates and aborts the write.
     */
    private Object convert(Object src, Class cls) throws Exception {
        try {
            return Context.getConverterHandler().convert(src, cls);
        } catch (ConverterNotFoundException e) {}
        return null;
    }

    /**
     * The default hook throws, so this class on its own cannot print dependency arrays even though
     * the dispatch recognises them; subclasses supply the layout.
     */
    protected void writeDependency(Dependency[] deps, PrintWriter writer) throws Exception {
        PackageInfo.throwCannotWrite(deps);
    }

    private void write(Object src, PrintWriter writer) throws Exception {
        // A null source prints the localized no-result text and returns without attempting any
        // conversion.
        if (src == null) {
            writer.println(Context.getMessageText(MSG_NO_RESULT));
            return;
        }

        // The order of the checks matters because the first match wins. For example, a source
        // convertible to both Component and SummaryComponent[] is printed as a single Component.
        Object result;

        // component to detailed
        if ((result = convert(src, Component.class)) != null) {
            ComponentDBUtil.write(writer, (Component) result, "");
            return;
        }
        // summary component array to detailed
        if ((result = convert(src, SummaryComponent[].class)) != null) {
            ComponentDBUtil.write(writer, (SummaryComponent[]) result, "");
            return;
        }
        // installed component bean array to detailed
        if ((result = convert(src, InstalledComponentBean[].class)) != null) {
            ComponentDBUtil.write(writer, (InstalledComponentBean[]) result, "");
            return;
        }
        // dependency array to detailed
        if ((result = convert(src, Dependency[].class)) != null) {
            // This branch calls the overridable hook instead of ComponentDBUtil, so each subclass
            // chooses the dependency layout.
            writeDependency((Dependency[]) result, writer);
            return;
        }
        // componentVariableSettings to detailed
        if ((result = convert(src, ComponentVariableSettings.class)) != null) {
            ComponentDBUtil.write(writer, (ComponentVariableSettings) result, "");
            return;
        }
        // componentVariableSettings array to detailed
        if ((result = convert(src, ComponentVariableSettings[].class)) != null) {
            ComponentDBUtil.write(writer, (ComponentVariableSettings[]) result, "");
            return;
        }
        // systemServiceRef to detailed
        if ((result = convert(src, SystemServiceRef.class)) != null) {
            ComponentDBUtil.write(writer, (SystemServiceRef) result, "");
            return;
        }
        // systemServiceRef array to detailed
        if ((result = convert(src, SystemServiceRef[].class)) != null) {
            ComponentDBUtil.write(writer, (SystemServiceRef[]) result, "");
            return;
        }
        // componentTypeRef to detailed
        if ((result = convert(src, ComponentTypeRef.class)) != null) {
            ComponentDBUtil.write(writer, (ComponentTypeRef) result, "");
            return;
        }
        // componentTypeRef array to detailed
        if ((result = convert(src, ComponentTypeRef[].class)) != null) {
            ComponentDBUtil.write(writer, (ComponentTypeRef[]) result, "");
            return;
        }
        // generatedVariableSettings to detailed
        if ((result = convert(src, GeneratedVariableSettings.class)) != null) {
            ComponentDBUtil.write(writer, (GeneratedVariableSettings) result, "");
            return;
        }
        // generatedVariableSettings array to detailed
        if ((result = convert(src, GeneratedVariableSettings[].class)) != null) {
            ComponentDBUtil.write(writer, (GeneratedVariableSettings[]) result, "");
            return;
        }
        // Reached only when every conversion failed or returned null.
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
