/*
 * Renders component check-in records, their statuses and browser descriptions as localized text
 * lines. Each writer prints a caller-supplied prefix before every line it emits, so nested output
 * is indented by extending the prefix, as the browser-array writer does. Labels and status names
 * come from message keys built from the package prefix plus a ri, cj or bi section. The single
 * check-in writer prints its own fields and then hands the checked-in time and status to the
 * status writer, while the array writer lays the records out as a table.
 */
package com.ellebex.rolloutexpress.ui.resource.formatters;

import com.ellebex.rolloutexpress.hierarchies.compexport.CompCheckInInfo;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCancelled;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompComplete;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompError;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompPending;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompStatus;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompWasRedundant;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.plandb.formatters.PlanDBUtil;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.table.Column;
import com.ellebex.util.table.Table;
import com.sun.n1.sps.plugin.browse.BrowserInfo;

import java.io.PrintWriter;
import java.util.Date;

public final class ResourceUtil {
  private ResourceUtil() {
  }

  public static void write(PrintWriter output, CompCheckInInfo compinfo, String prefix) throws Exception {
    // A missing host name is shown as the localized none text instead of the word null.
    String hostName = compinfo.getHostName();
    if (hostName == null)
      hostName = toText(RESOURCE_NONE);

    output.print(prefix);
    output.println(toText(CJ_ID_HEADER) + ": " + compinfo.getID());

    output.print(prefix);
    output.println(toText(CJ_HOST_HEADER) + ": " + hostName);

    output.print(prefix);
    output.println(toText(CJ_RESOURCE_HEADER) + ": " + compinfo.getComponentName());

    output.print(prefix);
    output.println(toText(CJ_TYPE_HEADER) + ": " + compinfo.getComponentType());

    ResourceUtil.write(output, compinfo.getStatus(), prefix);
  }

  public static void write(PrintWriter pwriter, CompStatus compstatus, String prefix) throws Exception {
    pwriter.print(prefix);
    // Pending statuses leave the checked-in value empty; any other status has its end time, read
    // as epoch milliseconds, formatted through the web date helper.
    pwriter.println(toText(CJ_CHECKED_IN_HEADER) + ": " + (compstatus instanceof CompPending ? "" : Util.formatDate(new Date(compstatus.getEndTime()))));

    pwriter.print(prefix);
    pwriter.println(toText(CJ_STATUS_HEADER) + ": " + getStatusAsString(compstatus));
  }

  public static void write(PrintWriter output, CompCheckInInfo[] compinfos, String prefix) throws Exception {

    // Fixed widths of 45, 20, 10 and 7 for ID, name, type and status; host and checked-in time are
    // not columns here.
    Column columns[] = {
      new Column(45, Column.ALIGN_LEFT,  toText(CJ_ID_HEADER)),
      new Column(20, Column.ALIGN_LEFT,  toText(CJ_RESOURCE_HEADER)),
      new Column(10, Column.ALIGN_LEFT,  toText(CJ_TYPE_HEADER)),
      new Column(7,  Column.ALIGN_LEFT,  toText(CJ_STATUS_HEADER))
    };

    Table table = new Table(output, columns, prefix);
    // One row array is reused for every record and overwritten before each printRow, which
    // receives an enumeration over its four cells.
    String row[] = new String[4];
    for ( int i = 0; i < compinfos.length; i++ ) {
      row[0] = compinfos[i].getID().toString();
      row[1] = compinfos[i].getComponentName();
      row[2] = compinfos[i].getComponentType();
      row[3] = getStatusAsString(compinfos[i].getStatus());
      table.printRow(CollectionUtil.getEnumeration(row));
    }
    // Closes the table after the last row; this also runs for an empty array.
    table.endPrinting();
  }

  public static void write(PrintWriter pwriter, BrowserInfo[] binfo, String prefix) throws Exception {
    for ( int i = 0; i < binfo.length; i++ ) {
      pwriter.print(prefix);
      // Entries are numbered from 1, and each entry's details get one extra space of prefix, so a
      // second entry prints index 2 followed by its indented fields.
      pwriter.println(toText(BI_INDEX_HEADER) + ": " + (i + 1));
      write(pwriter, binfo[i], prefix + " ");
    }
  }

  public static void write(PrintWriter output, BrowserInfo binfo, String prefix) throws Exception {
    output.print(prefix);
    output.println(toText(BI_PICKER_NAME_HEADER) + ": " + binfo.getBrowserType());

    output.print(prefix);
    output.println(toText(BI_OPTIONS_HEADER) + ":");

    // The checkin options are written by the plan database helper using this entry's prefix.
    PlanDBUtil.write(output, binfo.getCheckinOptions(), prefix);
  }

  protected static String toText(String key) {
    return Context.getMessageText(key);
  }

  /**
   * Checks the status subclasses in a fixed order; a null or any other subtype yields an empty
   * string, so the status cell or line is blank rather than an error.
   */
  public static String getStatusAsString(CompStatus compStatus) {
    String statusStr = "";
    if (compStatus instanceof CompError) {
      statusStr = toText(CJ_STATUS_FAILED);
    } else if (compStatus instanceof CompPending) {
      statusStr = toText(CJ_STATUS_IN_PROGRESS);
    } else if (compStatus instanceof CompCancelled) {
      statusStr = toText(CJ_STATUS_CANCELLED);
    } else if ( compStatus instanceof CompComplete ) {
      statusStr = toText(CJ_STATUS_SUCCEEDED);
    } else if ( compStatus instanceof CompWasRedundant ) {
      statusStr = toText(CJ_STATUS_WAS_REDUNDANT);
    }
    return( statusStr );
  }

  /**
   * The keys below are looked up through the context; their section prefixes keep resource,
   * check-in and browser labels apart.
   */
  private static final String RESOURCE_FORMAT_PREFIX = PackageInfo.PACKAGE_PREFIX + ".ri.";

  private static final String RESOURCE_NONE = RESOURCE_FORMAT_PREFIX + "NONE";

  private static final String CJ_FORMAT_PREFIX = PackageInfo.PACKAGE_PREFIX + ".cj.";

  private static final String CJ_ID_HEADER = CJ_FORMAT_PREFIX + "ID_HEADER";
  private static final String CJ_HOST_HEADER = CJ_FORMAT_PREFIX + "HOST_HEADER";
  private static final String CJ_RESOURCE_HEADER = CJ_FORMAT_PREFIX + "RESOURCE_HEADER";
  private static final String CJ_TYPE_HEADER = CJ_FORMAT_PREFIX + "TYPE_HEADER";
  private static final String CJ_CHECKED_IN_HEADER = CJ_FORMAT_PREFIX + "CHECKED_IN_HEADER";
  private static final String CJ_STATUS_HEADER = CJ_FORMAT_PREFIX + "STATUS_HEADER";

  private static final String CJ_STATUS_CANCELLED = CJ_FORMAT_PREFIX + "cancelled";
  private static final String CJ_STATUS_FAILED = CJ_FORMAT_PREFIX + "failed";
  private static final String CJ_STATUS_IN_PROGRESS = CJ_FORMAT_PREFIX + "inprogress";
  private static final String CJ_STATUS_SUCCEEDED = CJ_FORMAT_PREFIX + "succeeded";
  private static final String CJ_STATUS_WAS_REDUNDANT = CJ_FORMAT_PREFIX + "currentasis";

  private static final String BI_FORMAT_PREFIX = PackageInfo.PACKAGE_PREFIX + ".bi.";

  private static final String BI_INDEX_HEADER = BI_FORMAT_PREFIX + "INDEX_HEADER";
  private static final String BI_PICKER_NAME_HEADER = BI_FORMAT_PREFIX + "PICKER_NAME_HEADER";
  private static final String BI_OPTIONS_HEADER = BI_FORMAT_PREFIX + "OPTIONS_HEADER";

}
