/*
 * Prints upgrade task output in detailed form. A single status goes to the detailed writer, and an
 * array of summaries goes to the summary writer. Missing data prints a "no result" message
 * instead.
 */
package com.ellebex.rolloutexpress.ui.node.formatters;

import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskStatus;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskSummary;
import com.ellebex.rolloutexpress.ui.Context;

import java.io.PrintWriter;

public class DetailedFormatter extends FormatterBase {

    //
    // Messages
    //
    private static final String MSG_NO_RESULT = PackageInfo.PACKAGE_PREFIX + ".NO_RESULT";

    /**
     * {@inheritDoc}
     */
    protected void write(UpgradeTaskStatus us, PrintWriter out)
            throws Exception {
        if (null == us) {
            out.println(Context.getMessageText(MSG_NO_RESULT));
        }

        UpgradeTaskUtil.detailedWrite(out, us, "");
    }

    protected void write(UpgradeTaskSummary[] us, PrintWriter out)
           throws Exception {
        // A null array and an empty array are treated the same: the message is printed and
        // summaryWrite is never reached.
        if (null == us || 0 == us.length) {
            out.println(Context.getMessageText(MSG_NO_RESULT));
            return;
        }
        UpgradeTaskUtil.summaryWrite(out, us, "");
    }
}
