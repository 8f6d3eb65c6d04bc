/*
 * Writes a detailed text view of a single Folder or an array of SummaryFolder to an output stream.
 * The input goes through the context's converter handler, first to Folder and then to
 * SummaryFolder[]. The first conversion that succeeds is printed through FolderUtil. Null input
 * prints "No result". Input that converts to neither type ends in throwCannotWrite.
 */
package com.ellebex.rolloutexpress.ui.folderdb.formatters;

import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.rolloutexpress.ui.Formatter;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Text format for Detailed view of a single <code>Folder</code>
 * or an array of <code>SummaryFolder</code>.
 *
 */

public class DetailedFormatter implements Formatter {

    public void write(Object inObj, OutputStream out) throws Exception {
        PrintWriter pw = new PrintWriter(out);
        write(inObj, pw);
        // PrintWriter buffers its output, so without the flush text could stay unwritten. The
        // stream itself is left open for the caller.
        pw.flush();
    }
    private void write(Object inObj, PrintWriter pw) throws Exception {
        if (inObj == null) {
            pw.println("No result");
            return;
        }

        Folder f = null;
        // Trying Folder first means any input that converts to both types gets the full detailed
        // view.
        f = (Folder)convert(inObj, Folder.class);
        if (f != null) {
            FolderUtil.write(pw, f, "");
            return;
        }

        SummaryFolder[] summaryFolders = null;
        summaryFolders = (SummaryFolder[])convert(inObj, SummaryFolder[].class);
        if (summaryFolders != null) {
            FolderUtil.write(pw, summaryFolders, "");
            return;
        }

        PackageInfo.throwCannotWrite(inObj);
    }

    /**
     * A missing converter yields null, so write can try the next target type. Any other conversion
     * error still propagates.
     */
    private Object convert(Object inObj, Class cls) throws Exception {
        Object result;
        try {
            result = Context.getConverterHandler().convert(inObj, cls);
        } catch (ConverterNotFoundException e) {
            result = null;
        }
        return result;
    }
}
