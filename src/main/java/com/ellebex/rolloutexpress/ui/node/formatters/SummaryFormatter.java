/*
 * Prints upgrade task output in short form. Arrays go to the summary writer, and a single status
 * is passed to a helper that writes it as a summary.
 */
package com.ellebex.rolloutexpress.ui.node.formatters;

import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskStatus;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskSummary;
import com.ellebex.rolloutexpress.ui.Context;

import java.io.PrintWriter;

public class SummaryFormatter extends FormatterBase {

    //
    // Messages
    //
    private static final String MSG_NO_RESULT = PackageInfo.PACKAGE_PREFIX + ".NO_RESULT";

    /**
     * {@inheritDoc}
     */
    protected void write(UpgradeTaskSummary[] us, PrintWriter out)
            throws Exception {
        // Summaries are written only when the array is present and has at least one element.
        if (null != us && 0 != us.length) {
            UpgradeTaskUtil.summaryWrite(out, us, "");
        } else {
            out.println(Context.getMessageText(MSG_NO_RESULT));
        }
    }

    protected void write(UpgradeTaskStatus us, PrintWriter out)
           throws Exception {
        // Returns before the helper is called, so convertToTaskSummaryAndWrite is never given a
        // null status.
        if (null == us) {
            out.println(Context.getMessageText(MSG_NO_RESULT));
            return;
        } else { // if only one upgrade task status is provided, convert that to an array of task summaries
            UpgradeTaskUtil.convertToTaskSummaryAndWrite(out, us, "");
        }
    }
}
