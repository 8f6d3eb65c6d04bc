/*
 * Prints rule metadata to a PrintWriter, either as labelled "label: value" lines or as a
 * fixed-width table, with every label read as message text through toText. The rule-level
 * detailedWrite prints the ID, reuses summaryWrite for the name line, and prints the description.
 * It then passes the first criteria entry and the first action entry to their own detailedWrite
 * overloads. The criteria overload turns host IDs and host-set IDs into Host and HostSet objects
 * through the context's converter handler before HostUtil prints them. Each line starts with the
 * caller's prefix, and nested host listings add one space to it.
 */
package com.ellebex.rolloutexpress.ui.rule.formatters;

import com.ellebex.rolloutexpress.event.rule.ActionMetaData;
import com.ellebex.rolloutexpress.event.rule.CriteriaMetaData;
import com.ellebex.rolloutexpress.event.rule.CriteriaShorthand;
import com.ellebex.rolloutexpress.event.rule.CriteriaShorthandManager;
import com.ellebex.rolloutexpress.event.rule.RuleMetaData;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.hostdbx.formatters.HostUtil;
import com.ellebex.rolloutexpress.ui.rule.converters.SeverityArray2String;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.table.Column;
import com.ellebex.util.table.Table;

import java.io.PrintWriter;

/**
 * Utility class for writing rules.
 *
 */
public final class RuleUtil {
  // properties for rule columns
  private static final String RULE_FORMAT_PREFIX = "ui.rule.format.r.";
  /**
   * Message keys for rule labels, resolved by toText; for example RULE_ID_HEADER is the key
   * "ui.rule.format.r.ID_HEADER".
   */
  private static final String RULE_ID_HEADER = RULE_FORMAT_PREFIX + "ID_HEADER";
  private static final String RULE_NAME_HEADER = RULE_FORMAT_PREFIX + "NAME_HEADER";
  private static final String RULE_DESCRIPTION_HEADER =
    RULE_FORMAT_PREFIX + "DESCRIPTION_HEADER";

  // properties for criteria columns
  private static final String CRITERIA_FORMAT_PREFIX = "ui.rule.format.c.";
  /**
   * Message keys for criteria labels, all built on the "ui.rule.format.c." prefix.
   */
  private static final String CRITERIA_EVENT_TYPES_HEADER = CRITERIA_FORMAT_PREFIX +
    "EVENT_TYPES_HEADER";
  private static final String CRITERIA_MESSAGE_PATTERN_HEADER = CRITERIA_FORMAT_PREFIX +
    "MESSAGE_PATTERN_HEADER";
  private static final String CRITERIA_HOSTS_HEADER = CRITERIA_FORMAT_PREFIX +
    "HOSTS_HEADER";
  private static final String CRITERIA_HOST_SET_HEADER = CRITERIA_FORMAT_PREFIX +
    "HOST_SET_HEADER";
  private static final String CRITERIA_SEVERITIES_HEADER = CRITERIA_FORMAT_PREFIX +
    "SEVERITIES_HEADER";


  // properties for action columns
  private static final String ACTION_FORMAT_PREFIX = "ui.rule.format.a.";
  /**
   * Message keys for action labels, built on the "ui.rule.format.a." prefix.
   */
  private static final String ACTION_TYPE_HEADER = ACTION_FORMAT_PREFIX +
    "TYPE_HEADER";
  private static final String ACTION_EMAIL_ADDRESS_HEADER = ACTION_FORMAT_PREFIX +
    "EMAIL_ADDRESS_HEADER";

  /**
   * Private constructor, so the class is never instantiated and is used only through its static
   * methods.
   */
  private RuleUtil() {}

  public static void detailedWrite(PrintWriter pw, RuleMetaData r,
                                   String prefix)
    throws Exception {
    pw.print(prefix);
    pw.println(toText(RULE_ID_HEADER) + ": " + r.getRuleID());
    // The name line sits between the ID and the description, and it comes from summaryWrite so
    // that summary and detailed output label the name the same way.
    summaryWrite(pw, r, prefix);
    pw.print(prefix);
    pw.println(toText(RULE_DESCRIPTION_HEADER) + ": " + r.getDescription());

    CriteriaMetaData[] criteria = r.getCriteria();
    // A null or empty array skips the section entirely; only element 0 is printed, so any further
    // criteria or actions produce no output here.
    if (criteria != null && criteria.length > 0) {
      detailedWrite(pw, criteria[0], prefix);
    }

    ActionMetaData[] actions = r.getActions();
    if (actions != null && actions.length > 0) {
      detailedWrite(pw, actions[0], prefix);
    }
  }

  /**
   * Writes exactly one line, "<prefix><name label>: <name>".
   */
  public static void summaryWrite(PrintWriter pw, RuleMetaData r,
                                   String prefix)
    throws Exception {
    pw.print(prefix);
    pw.println(toText(RULE_NAME_HEADER) + ": " + r.getName());
  }

  /**
   * Formatting help about the Criteria properties.
   *
   * @param pw The output stream.
   * @param criteria the criteria to write
   * @param prefix The prefix.
   *
   * @throws Exception
   */
  public static void detailedWrite(PrintWriter pw, CriteriaMetaData criteria,
                                   String prefix) throws Exception {
    // A null shorthand means the manager returned none for these criteria, so the event-types line
    // is left out.
    CriteriaShorthand shorthand = getShorthand(criteria);

    if (shorthand != null) {
      pw.print(prefix);
      pw.println(toText(CRITERIA_EVENT_TYPES_HEADER) + ": " +
                 shorthand.getDisplayName());
    }

    String message = criteria.getMessagePattern();

    // An empty pattern is treated like a missing one and prints nothing.
    if(message != null && message.length() > 0) {
      pw.print(prefix);
      pw.println(toText(CRITERIA_MESSAGE_PATTERN_HEADER) + ": " + message);
    }

    HostID[] hosts = criteria.getHosts();

    if (hosts != null && hosts.length > 0) {
      pw.print(prefix);
      pw.println(toText(CRITERIA_HOSTS_HEADER) + ":");
      // The converter's result is cast to Host[], and the hosts are written with prefix + " " so
      // they appear indented one space under the label.
      HostUtil.write(pw,
          (Host[]) Context.getConverterHandler()
                       .convert(hosts, Host[].class),
                       prefix + " ");
    }

    HostSetID hostSetID = criteria.getHostSet();

    if (hostSetID != null) {
      pw.print(prefix);
      pw.println(toText(CRITERIA_HOST_SET_HEADER) + ":");
      // The single converted host set is wrapped in a one-element array because HostUtil.write is
      // called here with an array.
      HostSet hostSet =
          (HostSet) Context.getConverterHandler().convert(hostSetID,
                        HostSet.class);

      HostUtil.write(pw, new HostSet[] {hostSet}, prefix + " ");
    }

    int[] severities = criteria.getSeverities();

    // Severities are printed on one line, as the text SeverityArray2String.convert makes from the
    // whole array.
    if (severities != null && severities.length > 0) {
      pw.print(prefix);
      pw.println(toText(CRITERIA_SEVERITIES_HEADER) + ": " +
                            severityArray2String(severities));
    }
  }

  /**
   * Delegates to the shared CriteriaShorthandManager.INST; detailedWrite above treats a null
   * result as "no shorthand".
   */
  public static CriteriaShorthand getShorthand(CriteriaMetaData criteria) {
    return CriteriaShorthandManager.INST.getShorthand(criteria);
  }

  /**
   * Converts a severities array to a string.
   */
  private static String severityArray2String(int[] array) {
    return SeverityArray2String.convert(array);
  }

  /**
   * Prints a one-column table of width columnWidth, headed by the resolved columnHeaderKey text,
   * with one row per element holding its toString().
   */
  private static void writeArray(PrintWriter pw, Object[] a, String prefix,
      String columnHeaderKey, int columnWidth) throws Exception {
    Column[] columnInfo = {
      new Column(columnWidth, Column.ALIGN_LEFT, toText(columnHeaderKey))
      };
    Table t = new Table(pw, columnInfo, prefix);

    String[] colData = new String[2];

    for(int i = 0; i < a.length; i++) {
      colData[0] = a[i].toString();
      t.printRow(CollectionUtil.getEnumeration(colData));
    }

    t.endPrinting();
  }

  /**
   * Both lines are printed unconditionally; a null type or address appears as "null" through
   * string concatenation.
   */
  public static void detailedWrite(PrintWriter pw,
                                   ActionMetaData action,
                                   String prefix)
    throws Exception {
    pw.print(prefix);
    pw.println(toText(ACTION_TYPE_HEADER) + ": " + action.getActionType());
    pw.print(prefix);
    pw.println(toText(ACTION_EMAIL_ADDRESS_HEADER) + ": " + action.getEmailAddress());
  }

  /**
   * Prints a two-column table of the rules with their IDs (width 45) and names (width 15). The
   * colData array is reused, and each row overwrites both slots before printRow. endPrinting is
   * called once after the last row.
   */
  public static void detailedWrite(PrintWriter pw, RuleMetaData[] a,
                                   String prefix)
    throws Exception {
    Column[] columnInfo = {
      new Column(45, Column.ALIGN_LEFT, toText(RULE_ID_HEADER)),
      new Column(15, Column.ALIGN_LEFT, toText(RULE_NAME_HEADER))
    };
    Table t = new Table(pw, columnInfo, prefix);
    String[] colData = new String[2];

    for(int i = 0; i < a.length; i++) {
      colData[0] = a[i].getRuleID().toString();
      colData[1] = a[i].getName();
      t.printRow(CollectionUtil.getEnumeration(colData));
    }

    t.endPrinting();
  }

  /**
   * Resolves a message key to display text through Context.getMessageText.
   */
  protected static String toText(String messageKey) {
    return Context.getMessageText(messageKey);
  }
}
