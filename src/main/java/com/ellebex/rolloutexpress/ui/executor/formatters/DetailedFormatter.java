/*
 * Renders an executor result as detailed text by converting it through the context's converter
 * handler into one of five types, tried in a fixed order: task info, running plans, subplan
 * prompts, subplan infos, then native exec outputs. The first type that converts is written by
 * ExecutorUtil with an empty indent. A null result prints a localized "no result" message, and
 * anything that converts to no type is passed to PackageInfo.throwCannotWrite.
 */
package com.ellebex.rolloutexpress.ui.executor.formatters;

import com.ellebex.rolloutexpress.event.query.bean.RunningPlanBean;
import com.ellebex.rolloutexpress.executor.SubplanInfo;
import com.ellebex.rolloutexpress.executor.SubplanPrompt;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.rolloutexpress.ui.Formatter;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Class for formatting executor output in detailed form. 
 */
public class DetailedFormatter implements Formatter {

    /** Message text keys */
    private static final String MSG_NO_RESULT =
        "ui.pe.format.NO_RESULT";

    /**
     * Turns a missing converter into null so the caller can fall through to the next candidate
     * type; any other exception from the converter still propagates.
     */
    private Object convert(Object src, Class dstClass)
        throws Exception {

        try {
            return Context.getConverterHandler().
                convert(src, dstClass);
        } catch (ConverterNotFoundException e) {
            return null;
        }
    }

    private void write(Object src, PrintWriter writer)
        throws Exception {

        Object converted;
        
        // A null source is reported as text rather than sent through the converters.
        if (src == null) {
            writer.println(Context.getMessageText(MSG_NO_RESULT));
            return;
        }

        // Order decides the output: a source that several converters accept is written as the
        // earliest type in this chain, TaskInfo first.
        converted =
            convert(
                src,
                TaskInfo.class);
        
        
        if (converted != null) {
            ExecutorUtil.write(writer, (TaskInfo)converted, "");
            return;
        }
                
        converted =
            convert(
                src,
                RunningPlanBean[].class);
        
        
        if (converted != null) {
            ExecutorUtil.write(writer, (RunningPlanBean[])converted, "");
                return;
        }
                        
        
        converted =
            convert(
                src,
                SubplanPrompt[].class);

        if (converted != null) {
            ExecutorUtil.write(writer, (SubplanPrompt[])converted, "");
            return;
        }

        converted =
            convert(
                src,
                SubplanInfo[].class);
            
        if (converted != null) {
            ExecutorUtil.write(writer, (SubplanInfo[])converted, "");
            return;
        }

        converted =
            convert(
                src,
                ExecNativeOutput[].class);

        if (converted != null) {
            ExecutorUtil.write(writer, (ExecNativeOutput[])converted, "");
            return;
        }
                    
        // can't figure out what to do with this src
        PackageInfo.throwCannotWrite(src);
    }

    public void write(Object src, OutputStream out)
        throws Exception {

        PrintWriter writer = new PrintWriter(out);
        write(src, writer);
        // The PrintWriter buffers, so it must be flushed before returning; the stream is not
        // closed and stays with the caller.
        writer.flush();
    }
}
