/*
 * Static helpers that print traceroute and ping results as text lines on a PrintWriter, starting
 * every line with a caller-supplied prefix. write for a UITraceResult gives a summary: a header
 * line, then a four-column table with one row per hop, then any failure. writeDetail gives
 * labelled lines for the trace and numbers each hop; each hop is printed by the PingResult
 * overload of write. Every method flushes before returning.
 */
package com.ellebex.rolloutexpress.ui.net.formatters;

import com.ellebex.rolloutexpress.net.transport.PingResult;
import com.ellebex.rolloutexpress.net.transport.TraceFailed;
import com.ellebex.rolloutexpress.net.transport.TraceResult;
import com.ellebex.rolloutexpress.ui.net.UINetMessage;
import com.ellebex.rolloutexpress.ui.net.converters.UITraceResult;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.table.Column;
import com.ellebex.util.table.Table;

import java.io.PrintWriter;
import java.util.Enumeration;

public class NetUtil {
    /**
     * The separator placed right after each label, so a label and its value read as "label:value".
     */
    private static final String S = ":";

    private NetUtil() {

    }

    /**
     * Common code used to write out traceroutes in summary format to a
     * PrintWriter.
     *
     * @param pw where output should go
     * @param obj UITraceResult containing result of traceroute
     * @param prefix prefix to be put before each line that's written out
     * @throws Exception if a problem is encountered
     */
    public static void write(PrintWriter pw, UITraceResult obj, String prefix) throws Exception {
        pw.print(prefix);
        // Builds one header line from the label, ":", a space, the destination id, a space and the
        // success or fail message.
        pw.println(UINetMessage.TRACEROUTE_RESULT_DEST + S + " "
                   + obj.getResult().getDestinationId() + " " +
                   (obj.getResult().isSuccess() ? UINetMessage.RESULT_SUCCESS : UINetMessage.RESULT_FAIL));

        // The leading zeros in 07 and 06 make those octal literals, which still equal 7 and 6
        // because both are below 8.
        Column[] columns = new Column[] {
            new Column(20,                                 // width of column (number of chars)
                       Column.ALIGN_LEFT,                  // justification of column w/in its width
                       UINetMessage.TRACEROUTE_RESULT_NODE.toString()),             // header text for column
            new Column(07,
                       Column.ALIGN_LEFT,
                       UINetMessage.TRACEROUTE_RESULT_STATUS.toString()),
            new Column(06,
                       Column.ALIGN_RIGHT,
                       UINetMessage.TRACEROUTE_RESULT_MS.toString()),
            new Column(48,
                       Column.ALIGN_LEFT,
                       UINetMessage.TRACEROUTE_RESULT_FAILURE.toString())
        };

        Enumeration hops = obj.getResult().hops();

        // A null hop enumeration skips the table entirely, leaving only the header and any failure
        // line.
        if (hops != null) {
            Table table = null;
            String[] data = null;

            while (hops.hasMoreElements()) {
                // The Table is built lazily on the first hop. With an empty enumeration, table
                // stays null and the endPrinting call below is skipped.
                if (table == null) {
                    table = new Table(pw, columns, prefix);
                }

                PingResult pr = (PingResult)hops.nextElement();

                // Cells follow the column order. The status cell uses the traceroute success
                // message or the generic fail message. The last cell stays empty on success;
                // otherwise it joins the failure code and text with ":".
                data = new String[] {
                           pr.getDestinationId().toString(),      // col 1
                           pr.isSuccess() ? UINetMessage.TRACEROUTE_RESULT_SUCCESS.toString() : UINetMessage.RESULT_FAIL.toString(),     // col 2
                           String.valueOf(pr.timeTakenMillis()),  // col 3
                           pr.isSuccess() ? "" : (pr.failureCodeString() + ":" + pr.failureString())   // col 4
                       };

                table.printRow(CollectionUtil.getEnumeration(data));
            }

            if (table != null) {
                table.endPrinting();
            }
        }

        // The trace-level failure is separate from the per-hop failures shown in the table.
        TraceFailed failure = obj.getFailure();

        if (failure != null) {
            pw.print(prefix);
            pw.print(UINetMessage.TRACEROUTE_RESULT_FAILURE.toString());
            // Here the failure is printed via its string form on the label's own line, whereas
            // writeDetail prints a full stack trace.
            pw.println(failure);
        }

        pw.flush();
    }


    /**
     * Common code used to write out traceroutes in detailed format to a PrintWriter.
     *
     * @param pw where output should go
     * @param result object containing result of traceroute
     * @param prefix prefix to be put before each line that's written out
     * @throws Exception if a problem is encountered
     */
    public static void writeDetail(PrintWriter pw, UITraceResult result, String prefix) throws Exception {
        TraceResult value = result.getResult();

        pw.print(prefix);
        pw.print(UINetMessage.TRACEROUTE_RESULT_DEST + S);
        // Unlike the summary header, the detailed format gives destination and outcome separate
        // lines with no space after the separator.
        pw.println(value.getDestinationId().toString());

        pw.print(prefix);
        pw.print(UINetMessage.RESULT_RESULT + S);

        if (value.isSuccess()) {
            pw.println(UINetMessage.RESULT_SUCCESS.toString());
        } else {
            pw.println(UINetMessage.RESULT_FAIL.toString());
        }

        Enumeration enu = value.hops();

        if (enu != null) {
            PingResult pr = null;

            // Hop numbering starts at 1, so the third hop is labelled with the hop message
            // followed by "[3]:".
            for (int i = 1; enu.hasMoreElements(); i++) {
                pr = (PingResult)enu.nextElement();

                pw.print(prefix);
                pw.println(UINetMessage.TRACEROUTE_RESULT_HOP + "[" + i + "]" + S);

                // Each hop reuses the ping formatter with the same prefix, so hop lines sit at the
                // same indent as the trace lines above them.
                write(pw, pr, prefix);
            }
        }

        TraceFailed failure = result.getFailure();

        if (failure != null) {
            pw.print(prefix);
            pw.println(UINetMessage.TRACEROUTE_RESULT_FAILURE.toString());
            // The stack trace goes to the same PrintWriter, so it follows the prefixed label
            // directly but its own lines carry no prefix.
            failure.printStackTrace(pw);
        }

        pw.flush();
    }


    /**
     * Prints one ping result as labelled lines. Both branches print round trip and TTL; only the
     * failure branch adds cause and detail.
     */
    public static void write(PrintWriter pw, PingResult value, String prefix) throws Exception {
        pw.print(prefix);
        pw.print(UINetMessage.PING_RESULT_DEST + S);
        pw.println(value.getDestinationId().toString());

        pw.print(prefix);
        pw.print(UINetMessage.RESULT_RESULT + S);

        if (value.isSuccess()) {
            pw.println(UINetMessage.RESULT_SUCCESS.toString());

            pw.print(prefix);
            pw.print(UINetMessage.PING_RESULT_ROUNDTRIP + S);
            // The millisecond count is followed directly by the ms message with no separator, e.g.
            // 12 then the label.
            pw.print(value.timeTakenMillis());
            pw.println(UINetMessage.PING_RESULT_MS.toString());

            pw.print(prefix);
            pw.print(UINetMessage.PING_RESULT_TTL + S);
            pw.println(value.getTTL());
        } else {
            pw.println(UINetMessage.RESULT_FAIL.toString());

            pw.print(prefix);
            pw.print(UINetMessage.PING_RESULT_CAUSE + S);
            pw.println(value.failureCodeString());

            pw.print(prefix);
            pw.print(UINetMessage.PING_RESULT_DETAIL + S);
            pw.println(value.failureString());

            pw.print(prefix);
            pw.print(UINetMessage.PING_RESULT_ROUNDTRIP + S);
            pw.print(value.timeTakenMillis());
            pw.println(UINetMessage.PING_RESULT_MS.toString());

            pw.print(prefix);
            pw.print(UINetMessage.PING_RESULT_TTL + S);
            pw.println(value.getTTL());
        }

        pw.flush();
    }
}
