package com.ellebex.rolloutexpress.ui.rule.formatters;

import com.ellebex.rolloutexpress.event.rule.RuleMetaData;

import java.io.PrintWriter;

/**
 * Formatter which writes the details of an rule.
 *
 *
 */
public class
DetailedFormatter extends FormatterBase {


    /**
     * A single rule gets the same detailed output as the array overload in FormatterBase.
     */
    protected void
    write(RuleMetaData rule, PrintWriter pw)
            throws Exception {
        RuleUtil.detailedWrite(pw, rule, "");
    }


}
