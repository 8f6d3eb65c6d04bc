/*
 * Writes difference-related objects as indented text for the command-line formatters. Every label
 * comes from Context message texts under PackageInfo.MSG_PREFIX, and every value that needs
 * localizing goes through the context converter handler. The DifferenceSettings overload prints
 * one "label: value" line per field, choosing which fields appear from the settings' style, scope
 * and flags. The array overloads print fixed-width tables through Table, one row per element.
 * format(InstalledComponentID) queries the database to turn an installed-component ID into
 * readable reference text for one of those lines.
 */
package com.ellebex.rolloutexpress.ui.difference.formatters;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.event.query.bean.RunningDiffBean;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.converters.TimeInterval;
import com.ellebex.rolloutexpress.ui.difference.converters.Level;
import com.ellebex.rolloutexpress.ui.difference.converters.Scope;
import com.ellebex.rolloutexpress.ui.difference.converters.Style;
import com.ellebex.rolloutexpress.ui.web.categories.CategoriesBean;
import com.ellebex.util.TimeUtil;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.string.StringUtil;
import com.ellebex.util.table.Column;
import com.ellebex.util.table.Table;

import java.io.PrintWriter;
import java.util.Date;

public final class DifferenceUtil {

    //
    // Message constants
    //

    private static final String MSG_ID_HEADER =
        PackageInfo.MSG_PREFIX + ".ID_HEADER";

    private static final String MSG_NAME_HEADER =
        PackageInfo.MSG_PREFIX + ".NAME_HEADER";

    private static final String MSG_CATEGORY_HEADER =
        PackageInfo.MSG_PREFIX + ".CATEGORY_HEADER";

    private static final String MSG_DESCRIPTION_HEADER =
        PackageInfo.MSG_PREFIX + ".DESCRIPTION_HEADER";

    private static final String MSG_STYLE_HEADER =
        PackageInfo.MSG_PREFIX + ".STYLE_HEADER";

    private static final String MSG_LEVEL_HEADER =
        PackageInfo.MSG_PREFIX + ".LEVEL_HEADER";

    private static final String MSG_SCOPE_HEADER =
        PackageInfo.MSG_PREFIX + ".SCOPE_HEADER";

    private static final String MSG_SRCHOSTID_HEADER =
        PackageInfo.MSG_PREFIX + ".SRCHOSTID_HEADER";

    private static final String MSG_DSTHOSTID_HEADER =
        PackageInfo.MSG_PREFIX + ".DSTHOSTID_HEADER";

    private static final String MSG_DSTHOSTSETID_HEADER =
        PackageInfo.MSG_PREFIX + ".DSTHOSTSETID_HEADER";

    private static final String MSG_SRCDIR_HEADER =
        PackageInfo.MSG_PREFIX + ".SRCDIR_HEADER";

    private static final String MSG_DSTDIR_HEADER =
        PackageInfo.MSG_PREFIX + ".DSTDIR_HEADER";

    private static final String MSG_IGNORESETTINGS_HEADER =
        PackageInfo.MSG_PREFIX + ".IGNORESETTINGS_HEADER";

    private static final String MSG_PATH_HEADER =
        PackageInfo.MSG_PREFIX + ".PATH_HEADER";

    private static final String MSG_SWITCH_HEADER =
        PackageInfo.MSG_PREFIX + ".SWITCH_HEADER";

    private static final String MSG_COMPONENTREF_HEADER =
        PackageInfo.MSG_PREFIX + ".COMPONENTREF_HEADER";

    private static final String MSG_TIMEOUTSECS_HEADER =
        PackageInfo.MSG_PREFIX + ".TIMEOUTSECS_HEADER";

    private static final String MSG_INCLUDESUBDIRECTORIES_HEADER =
        PackageInfo.MSG_PREFIX + ".INCLUDESUBDIRECTORIES_HEADER";

    private static final String MSG_FOLLOWSYMBOLICLINKS_HEADER =
        PackageInfo.MSG_PREFIX + ".FOLLOWSYMBOLICLINKS_HEADER";

    private static final String MSG_USESCRIPTS_HEADER =
        PackageInfo.MSG_PREFIX + ".USESCRIPTS_HEADER";

    private static final String MSG_USESAMEPREPARE_HEADER =
        PackageInfo.MSG_PREFIX + ".USESAMEPREPARE_HEADER";

    private static final String MSG_SRCPREPARE_HEADER =
        PackageInfo.MSG_PREFIX + ".SRCPREPARE_HEADER";

    private static final String MSG_DSTPREPARE_HEADER =
        PackageInfo.MSG_PREFIX + ".DSTPREPARE_HEADER";

    private static final String MSG_USESAMECLEANUP_HEADER =
        PackageInfo.MSG_PREFIX + ".USESAMECLEANUP_HEADER";

    private static final String MSG_SRCCLEANUP_HEADER =
        PackageInfo.MSG_PREFIX + ".SRCCLEANUP_HEADER";

    private static final String MSG_DSTCLEANUP_HEADER =
        PackageInfo.MSG_PREFIX + ".DSTCLEANUP_HEADER";

    private static final String MSG_STARTEDENDED_HEADER =
        PackageInfo.MSG_PREFIX + ".STARTEDENDED_HEADER";

    private static final String MSG_LIVE_HEADER =
        PackageInfo.MSG_PREFIX + ".LIVE_HEADER";


    //
    // Class methods
    //

    private DifferenceUtil() {}

    /**
     * Two lookups are needed because the installed component holds only its component's ID and its
     * install path; the summary view of that component supplies the full name and version. The
     * three values are wrapped in an InstalledComponentRef and converted to String, and the cast
     * assumes the converter returns a String.
     */
    public static String format(InstalledComponentID icID) throws Exception {
        InstalledComponent       ic;
        SummaryComponent         sc;

        ic = icID.getByIDQuery().select();
        sc = ic.getComponentID().getByIDQuery().selectSummaryView();
        return (String)Context.getConverterHandler().convert(
            new InstalledComponentRef(sc.getFullName(),
                                      sc.getVersionNumber().getAsString(),
                                      ic.getInstallPath()),
            String.class);
    }

    /**
     * Every line starts with prefix, so a caller can nest this block under other output by passing
     * indentation. ID, name, categories and description are always printed. The later fields are
     * printed only when they apply to the settings' style and scope.
     */
    public static void write(
        PrintWriter pw, DifferenceSettings s, String prefix) throws Exception {

        String[]          paths;
        String[]          data;
        Table             t;
        Column[]          columns;
        int               i;

        pw.print(prefix);
        pw.print(Context.getMessageText(MSG_ID_HEADER));
        pw.print(": ");
        pw.println(s.getObjectID());

        pw.print(prefix);
        pw.print(Context.getMessageText(MSG_NAME_HEADER));
        pw.print(": ");
        pw.println(s.getName());

        pw.print(prefix);
        pw.print(Context.getMessageText(MSG_CATEGORY_HEADER));
        pw.print(": ");
        pw.println(CategoriesBean.getCategoryNamesString(s.getCategories()));

        pw.print(prefix);
        pw.print(Context.getMessageText(MSG_DESCRIPTION_HEADER));
        pw.print(": ");
        pw.println(s.getDescription());

        // Style, level and scope are each skipped when undefined; when defined, the raw code is
        // wrapped in Style, Level or Scope so the converter handler can pick its localized display
        // text.
        if (s.getDiffStyle() != DifferenceSettings.DIFF_STYLE_UNDEFINED) {
            pw.print(prefix);
            pw.print(Context.getMessageText(MSG_STYLE_HEADER));
            pw.print(": ");
            pw.println(
                Context.getConverterHandler().convert(
                    new Style(s.getDiffStyle()), String.class));
        }

        if (s.getDiffLevel() != DifferenceSettings.DIFF_LEVEL_UNDEFINED) {
            pw.print(prefix);
            pw.print(Context.getMessageText(MSG_LEVEL_HEADER));
            pw.print(": ");
            pw.println(
                Context.getConverterHandler().convert(
                    new Level(s.getDiffLevel()), String.class));
        }

        if (s.getDiffScope() != DifferenceSettings.DIFF_SCOPE_UNDEFINED) {
            pw.print(prefix);
            pw.print(Context.getMessageText(MSG_SCOPE_HEADER));
            pw.print(": ");
            pw.println(
                Context.getConverterHandler().convert(
                    new Scope(s.getDiffScope()), String.class));
        }

        // Each host field is omitted whenever StringUtil.isEmpty reports it empty, so settings
        // with no host produce no host lines.
        if (!StringUtil.isEmpty(s.getSrcHostID())) {
            pw.print(prefix);
            pw.print(Context.getMessageText(MSG_SRCHOSTID_HEADER));
            pw.print(": ");
            pw.println(s.getSrcHostID());
        }

        if (!StringUtil.isEmpty(s.getDstHostID())) {
            pw.print(prefix);
            pw.print(Context.getMessageText(MSG_DSTHOSTID_HEADER));
            pw.print(": ");
            pw.println(s.getDstHostID());
        }

        if (!StringUtil.isEmpty(s.getDstHostSetID())) {
            pw.print(prefix);
            pw.print(Context.getMessageText(MSG_DSTHOSTSETID_HEADER));
            pw.print(": ");
            pw.println(s.getDstHostSetID());
        }

        // Source and destination directories are printed only for the install-to-install style.
        if (s.getDiffStyle() == DifferenceSettings.DIFF_STYLE_INSTALL_INSTALL) {
            pw.print(prefix);
            pw.print(Context.getMessageText(MSG_SRCDIR_HEADER));
            pw.print(": ");
            pw.println(s.getSrcDir());
            pw.print(prefix);
            pw.print(Context.getMessageText(MSG_DSTDIR_HEADER));
            pw.print(": ");
            pw.println(s.getDstDir());
        }

        // Ignore paths are listed for every style except model-to-model. The header ends with a
        // bare colon because the paths follow on the lines below.
        if (s.getDiffStyle() != DifferenceSettings.DIFF_STYLE_MODEL_MODEL) {
            pw.print(prefix);
            pw.print(Context.getMessageText(MSG_IGNORESETTINGS_HEADER));
            pw.println(':');
            paths = s.getIgnorePaths();
            columns = new Column[]
            {
                new Column(60, Column.ALIGN_LEFT,
                           Context.getMessageText(MSG_PATH_HEADER))
            };
            // The table indent is prefix plus one space, so the path rows sit one column deeper
            // than their header line.
            t = new Table(pw, columns, prefix + " ");
            // One single-element array is refilled for each path and passed as that row's only
            // cell; an empty path array writes no rows before endPrinting.
            data = new String[1];
            for (i = 0; i < paths.length; i++) {
                data[0] = paths[i];
                t.printRow(CollectionUtil.getEnumeration(data));
            }
            t.endPrinting();
        }
        // The component reference is printed only when the style is model-to-install and the scope
        // is component. Reaching this line runs the database queries in format, whose exceptions
        // propagate to the caller.
        if (s.getDiffStyle() == DifferenceSettings.DIFF_STYLE_MODEL_INSTALL &&
            s.getDiffScope() == DifferenceSettings.DIFF_SCOPE_COMPONENT) {
            pw.print(prefix);
            pw.print(Context.getMessageText(MSG_COMPONENTREF_HEADER));
            pw.print(": ");
            pw.println(format(s.getInstalledComponentID()));
        }

        // Timeout is always printed; wrapping it in a TimeInterval with unit TimeUtil.SEC lets the
        // converter render a value such as 90 as an interval of 90 seconds rather than a bare
        // number.
        pw.print(prefix);
        pw.print(Context.getMessageText(MSG_TIMEOUTSECS_HEADER));
        pw.print(": ");
        pw.println(
            Context.getConverterHandler().convert(
                new TimeInterval(s.getTimeoutSecs(), TimeUtil.SEC),
                String.class));
        // The subdirectory, symlink and script flags are printed as "+" for true and "-" for
        // false, and only for the install-to-install style.
        if (s.getDiffStyle() == DifferenceSettings.DIFF_STYLE_INSTALL_INSTALL) {
            pw.print(prefix);
            pw.print(Context.getMessageText(MSG_INCLUDESUBDIRECTORIES_HEADER));
            pw.print(": ");
            pw.println(s.getIncludeSubdirectories() ? "+" : "-");
            pw.print(prefix);
            pw.print(Context.getMessageText(MSG_FOLLOWSYMBOLICLINKS_HEADER));
            pw.print(": ");
            pw.println(s.getFollowSymlinks() ? "+" : "-");
            pw.print(prefix);
            pw.print(Context.getMessageText(MSG_USESCRIPTS_HEADER));
            pw.print(": ");
            pw.println(s.getUseMiniPlans() ? "+" : "-");
            // The prepare and cleanup details are printed only when mini plans are enabled.
            if (s.getUseMiniPlans()) {
                pw.print(prefix);
                pw.print(Context.getMessageText(MSG_USESAMEPREPARE_HEADER));
                pw.print(": ");
                pw.println(s.getDstUseSrcP() ? "+" : "-");
                pw.print(prefix);
                pw.print(Context.getMessageText(MSG_SRCPREPARE_HEADER));
                pw.print(": ");
                pw.println(s.getSrcPrepare());
                // The destination prepare line appears only when the "use same prepare" flag is
                // off.
                if (!s.getDstUseSrcP()) {
                    pw.print(prefix);
                    pw.print(Context.getMessageText(MSG_DSTPREPARE_HEADER));
                    pw.print(": ");
                    pw.println(s.getDstPrepare());
                }
                pw.print(prefix);
                pw.print(Context.getMessageText(MSG_USESAMECLEANUP_HEADER));
                pw.print(": ");
                pw.println(s.getDstUseSrcC() ? "+" : "-");
                pw.print(prefix);
                pw.print(Context.getMessageText(MSG_SRCCLEANUP_HEADER));
                pw.print(": ");
                pw.println(s.getSrcCleanup());
                // The destination cleanup line mirrors the prepare case and appears only when the
                // "use same cleanup" flag is off.
                if (!s.getDstUseSrcC()) {
                    pw.print(prefix);
                    pw.print(Context.getMessageText(MSG_DSTCLEANUP_HEADER));
                    pw.print(": ");
                    pw.println(s.getDstCleanup());
                }
            }
        }
    }

    /**
     * Lists the settings as a table with a 45-wide ID column and a 15-wide name column, indented
     * by prefix. Each element's object ID is dereferenced, so the array must not contain nulls or
     * null IDs.
     */
    public static void write(
        PrintWriter pw, DifferenceSettings[] s, String prefix) {

        String[]          data;
        Table             t;
        Column[]          columns;
        int               i;

        columns = new Column[]
        {
            new Column(45, Column.ALIGN_LEFT,
                       Context.getMessageText(MSG_ID_HEADER)),
            new Column(15, Column.ALIGN_LEFT,
                       Context.getMessageText(MSG_NAME_HEADER))
        };
        t = new Table(pw, columns, prefix);
        // Two-cell array refilled for each row: object ID as text, then name.
        data = new String[2];
        for (i = 0; i < s.length; i++) {
            data[0] = s[i].getObjectID().toString();
            data[1] = s[i].getName();
            t.printRow(CollectionUtil.getEnumeration(data));
        }
        t.endPrinting();
    }

    /**
     * Lists difference jobs as a table of job ID, a single started-or-ended date column and a
     * 4-wide centered live flag. Date conversion goes through the converter handler, whose
     * exceptions propagate.
     */
    public static void write(
        PrintWriter pw, RunningDiffBean[] b, String prefix) throws Exception {

        String[]          data;
        Table             t;
        Column[]          columns;
        int               i;
        Date              date;

        columns = new Column[]
        {
            new Column(45, Column.ALIGN_LEFT,
                       Context.getMessageText(MSG_ID_HEADER)),
            new Column(17, Column.ALIGN_LEFT,
                       Context.getMessageText(MSG_STARTEDENDED_HEADER)),
            new Column(4,  Column.ALIGN_CENTER,
                       Context.getMessageText(MSG_LIVE_HEADER))
        };
        t = new Table(pw, columns, prefix);
        data = new String[3];
        for (i = 0; i < b.length; i++) {
            data[0] = b[i].getDifferenceJobID().toString();
            // A running job shows its start date and a finished job its completion date, so the
            // second column holds whichever time is meaningful for the job's state.
            if (b[i].getIsRunning()) {
                date = b[i].getStartDate();
            } else {
                date = b[i].getCompleteDate();
            }
            data[1] = (String)Context.getConverterHandler().convert(
                date, String.class);
            // "+" marks a job still running and "-" a finished one, matching the date choice
            // above.
            data[2] = b[i].getIsRunning() ? "+" : "-";
            t.printRow(CollectionUtil.getEnumeration(data));
        }
        t.endPrinting();
    }

}
