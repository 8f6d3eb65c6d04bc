package com.ellebex.rolloutexpress.ui.rule.formatters;

import com.ellebex.rolloutexpress.event.rule.RuleMetaData;

import java.io.PrintWriter;

/**
 * SummaryFormatter is responsible for formatting summary output in
 * a consistent manner.
 *
 */
public class SummaryFormatter extends FormatterBase {
  protected void write(RuleMetaData rule, PrintWriter pw) throws Exception {
    RuleUtil.summaryWrite(pw, rule, "");
  }
}
