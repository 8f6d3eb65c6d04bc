/*
 * Prints plan-database values as labelled text for the command-line formatters. A full plan is
 * printed as one header-value line per field, summary plans as an ID/name/version table, and
 * prompt parameters as a name/default table. Header labels come from message keys under the
 * package prefix and are resolved through Context. Every line starts with the caller's prefix, and
 * nested plugin and user details are indented one extra space.
 */
package com.ellebex.rolloutexpress.ui.plandb.formatters;

import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.plugindb.formatters.PluginUtil;
import com.ellebex.rolloutexpress.ui.userdb.formatters.UserUtil;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.table.Column;
import com.ellebex.util.table.Table;
import com.sun.n1.util.vars.PromptParamList;

import java.io.PrintWriter;

public final class PlanDBUtil
{
  /**
   * The private constructor blocks instances, since the class holds only static helpers.
   */
  private PlanDBUtil()
  {
  }

  private static final String PLAN_FORMAT_PREFIX =
    PackageInfo.PACKAGE_PREFIX + ".p.";
  private static final String PLAN_ID_HEADER =
    PLAN_FORMAT_PREFIX + "ID_HEADER";
  private static final String PLAN_NAME_HEADER =
    PLAN_FORMAT_PREFIX + "NAME_HEADER";
  private static final String PLAN_VERSION_HEADER =
    PLAN_FORMAT_PREFIX + "VERSION_HEADER";
  private static final String PLAN_DESCRIPTION_HEADER =
    PLAN_FORMAT_PREFIX + "DESCRIPTION_HEADER";
  private static final String PLAN_FROM_PLUGIN_HEADER =
    PLAN_FORMAT_PREFIX + "FROM_PLUGIN_HEADER";
  private static final String PLAN_CHECKIN_DATE_HEADER =
    PLAN_FORMAT_PREFIX + "CHECKIN_DATE_HEADER";
  private static final String PLAN_CHECKIN_USER_HEADER =
    PLAN_FORMAT_PREFIX + "CHECKIN_USER_HEADER";
  private static final String PLAN_NUM_STEPS_HEADER =
    PLAN_FORMAT_PREFIX + "NUM_STEPS_HEADER";
  private static final String PLAN_IS_HIDDEN_HEADER =
    PLAN_FORMAT_PREFIX + "IS_HIDDEN_HEADER";
  private static final String PLAN_CATEGORY_HEADER =
    PLAN_FORMAT_PREFIX + "CATEGORY_HEADER";

  private static final String PROMPT_FORMAT_PREFIX =
    PackageInfo.PACKAGE_PREFIX + ".prompt.";
  private static final String PROMPT_NAME_HEADER =
    PROMPT_FORMAT_PREFIX + "NAME_HEADER";
  private static final String PROMPT_DEFAULT_HEADER =
    PROMPT_FORMAT_PREFIX + "DEFAULT_HEADER";

  /**
   * Some fields trigger further lookups: the plugin summary is fetched by its ID, and the user is
   * written by UserUtil. Persistence or RPC errors can therefore surface partway through, after
   * earlier lines are already printed.
   */
  public static void write(PrintWriter pw,
                           ExecutionPlan plan,
                           String prefix)
    throws Exception
  {
    pw.print(prefix);
    pw.println ( toText(PLAN_ID_HEADER)
                 + ": " + plan.getID() );

      pw.print(prefix);
    pw.println(toText(PLAN_NAME_HEADER)
               + ": " + plan.getFullName());

    pw.print(prefix);
    pw.println(toText(PLAN_VERSION_HEADER)
               + ": " + plan.getVersionNumber().getAsString());

    pw.print(prefix);
    pw.println(toText(PLAN_DESCRIPTION_HEADER)
               + ": " + plan.getDescription());

    // The prefix is printed before the branch. With no plugin, it leads the check-in date line.
    // With a plugin, it leads the plugin header, and a fresh prefix is printed after the nested
    // block for the date line.
    pw.print(prefix);
    if (plan.getPluginID() != null)
    {
      pw.println(toText(PLAN_FROM_PLUGIN_HEADER)
                 + ":");

      PluginUtil.detailedWrite(
          pw,
          new com.ellebex.rolloutexpress.systemmodel.plugindb.SummaryPlugin[]
          {
            plan.getPluginID().getByIDQuery().selectSummaryView()
          },
          prefix + " ");
      pw.print(prefix);
    }


    // The timestamp is turned into text through the converter handler, not through toString.
    pw.println(toText(PLAN_CHECKIN_DATE_HEADER)
               + ": " +
               convert ( plan.getTimeStamp(),
                         String.class ));

    pw.print(prefix);
    pw.println(toText(PLAN_CHECKIN_USER_HEADER)
               + ":");

    UserUtil.write(pw, plan.getUserID(), prefix + " ");

    pw.print(prefix);
    pw.println(toText(PLAN_NUM_STEPS_HEADER)
               + ": " +
               plan.getExecSteps().length);

    pw.print(prefix);
    pw.println(toText(PLAN_CATEGORY_HEADER)
               + ": " +
               com.ellebex.rolloutexpress.ui.web.categories.CategoriesBean
                 .getCategoryNamesString(plan.getCategories()));

    pw.print(prefix);
    // Prints true only when the visibility equals HIDDEN; every other visibility prints false.
    pw.println(toText(PLAN_IS_HIDDEN_HEADER)
               + ": " +
               new Boolean(plan.getVisibility()
                                     .equals(Visibility.HIDDEN)));
  }

  public static void write(PrintWriter pw,
                           SummaryExecutionPlan[] plans,
                           String prefix)
    throws Exception
  {
    Column[] columns = {
      new Column(45, Column.ALIGN_LEFT, toText(PLAN_ID_HEADER)),
      new Column(15, Column.ALIGN_LEFT, toText(PLAN_NAME_HEADER)),
      new Column(7,  Column.ALIGN_LEFT, toText(PLAN_VERSION_HEADER))
    };
    Table t = new Table(pw, columns, prefix);
    // The same three-element buffer is refilled for each row, so a row's values hold only during
    // its own printRow call.
    String[] data = new String[3];
    int      i;

    for (i = 0; i < plans.length; i++)
    {
      data[0] = plans[i].getID().toString();
      data[1] = plans[i].getFullName();
      data[2] = plans[i].getVersionNumber().getAsString();

      t.printRow(CollectionUtil.getEnumeration(data));
    }

    // endPrinting runs after the last row, and also when the array is empty.
    t.endPrinting();
  }

  public static void write(PrintWriter pw,
                           PromptParamList params,
                           String prefix)
    throws Exception
  {
    // Rows follow the order of getVarNames. Each row pairs a name with its value from getVarValue,
    // in columns 30 and 20 characters wide.
    String[] varNames = params.getVarNames();
    Column[] columns  = {
                        new Column(30, Column.ALIGN_LEFT, toText(PROMPT_NAME_HEADER)),
                        new Column(20, Column.ALIGN_LEFT, toText(PROMPT_DEFAULT_HEADER))
                        };
    Table                t = new Table(pw, columns, prefix);
    String[]             data = new String[2];
    int                  i;

    for (i = 0; i < varNames.length; i++)
    {
      data[0] = varNames[i];
      data[1] = params.getVarValue(varNames[i]);

      t.printRow(CollectionUtil.getEnumeration(data));
    }

    t.endPrinting();
  }

  /**
   * Unlike DetailedFormatter's helper, this one does not catch ConverterNotFoundException, so it
   * propagates out of the plan writer.
   */
  private static Object convert(Object inObj, Class cls)
    throws Exception
  {
    return Context.getConverterHandler().convert(inObj, cls);
  }

  //
  // Protected Class Methods
  //

  protected static String toText(String messageKey) {
    // Resolves the localized text for a header key; every column title and label goes through
    // here.
    return (Context.getMessageText(messageKey));
  }
}
