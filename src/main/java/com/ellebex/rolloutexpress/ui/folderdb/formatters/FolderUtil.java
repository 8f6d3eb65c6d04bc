/*
 * Renders folder data as indented text and fixed-width tables. write(Folder) prints the ID, the
 * full path, the owning group (through UserUtil), the description, the optional source plugin
 * (through PluginUtil) and finally the permission table built by detailedWrite.
 * write(SummaryFolder[]) prints a two-column ID/path table. Every label is a message key under one
 * shared prefix, resolved through Context. Groups and host sets are resolved through the context's
 * converter handler.
 */
package com.ellebex.rolloutexpress.ui.folderdb.formatters;

import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SummaryPlugin;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderAccessData;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermissionItem;
import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.plugindb.formatters.PluginUtil;
import com.ellebex.rolloutexpress.ui.userdb.converters.GroupID2Group;
import com.ellebex.rolloutexpress.ui.userdb.formatters.UserUtil;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.string.StringUtil;
import com.ellebex.util.table.Column;
import com.ellebex.util.table.Table;

import java.io.PrintWriter;
import java.util.Iterator;

public final class FolderUtil {

    /**
     * Each header constant appends its own suffix to this prefix to form the message key that
     * toText resolves.
     */
    private static final String FOLDER_FORMAT_PREFIX = "ui.fdb.format.f.";

    private static final String FOLDER_ID_HEADER =
        FOLDER_FORMAT_PREFIX + "ID_HEADER";
    private static final String FOLDER_NAME_HEADER =
        FOLDER_FORMAT_PREFIX + "NAME_HEADER";
    private static final String FOLDER_DESCRIPTION_HEADER =
        FOLDER_FORMAT_PREFIX + "DESCRIPTION_HEADER";
    private static final String FOLDER_GROUP_OWNER_HEADER =
        FOLDER_FORMAT_PREFIX + "GROUP_OWNER_HEADER";
    private static final String FOLDER_GROUP_PERMISSIONS_HEADER =
        FOLDER_FORMAT_PREFIX + "GROUP_PERMISSIONS_HEADER";
    private static final String GROUP_HEADER =
        FOLDER_FORMAT_PREFIX + "GROUP_HEADER";
    private static final String WRITE_PERMISSION_HEADER =
        FOLDER_FORMAT_PREFIX + "WRITE_PERMISSION_HEADER";
    private static final String AUTORUN_PERMISSION_HEADER =
        FOLDER_FORMAT_PREFIX + "AUTORUN_PERMISSION_HEADER";
    private static final String CHECKIN_PERMISSION_HEADER =
        FOLDER_FORMAT_PREFIX + "CHECKIN_PERMISSION_HEADER";
    private static final String EXECUTE_PERMISSION_HEADER =
        FOLDER_FORMAT_PREFIX + "EXECUTE_PERMISSION_HEADER";
    private static final String FOLDER_FROM_PLUGIN_HEADER =
        FOLDER_FORMAT_PREFIX + "FROM_PLUGIN_HEADER";

    private static final String DELETE_HISTORY_PERMISSION_HEADER =
        FOLDER_FORMAT_PREFIX + "DELETE_HISTORY_PERMISSION_HEADER";

    // No instantiation
    private FolderUtil() {}

    /**
     * paddingStr is printed before every line. Nested sections get paddingStr plus one space, so
     * each level is indented one column deeper.
     */
    public static void write(PrintWriter pw, Folder f, String paddingStr)
            throws Exception {
        pw.print(paddingStr);
        pw.println(toText(FOLDER_ID_HEADER) + ": " + f.getID());
        pw.print(paddingStr);
        pw.println(toText(FOLDER_NAME_HEADER) + ": " + f.getFullPathString());

        pw.print(paddingStr);
        pw.println(toText(FOLDER_GROUP_OWNER_HEADER) + ": ");
        // The owner GroupID is loaded into a Group and wrapped in an array because UserUtil's
        // detailed writer takes arrays.
        UserUtil.detailedWrite(pw, new Group[] {GroupID2Group.convert(f.getGroupID())}, paddingStr + " ");//this should be only 1 element list
        pw.print(paddingStr);
        pw.println(toText(FOLDER_DESCRIPTION_HEADER) + ": " + StringUtil.normalizeEmpty(f.getDescription()));
        // The plugin section appears only when the folder has a plugin ID. Its summary is fetched
        // through that ID's by-ID query.
        if (f.getPluginID()!= null) {
            pw.println(toText(FOLDER_FROM_PLUGIN_HEADER) + ":");
            PluginUtil.detailedWrite(pw, new SummaryPlugin[] {f.getPluginID().getByIDQuery().selectSummaryView()
}, paddingStr + " ");
        }
        pw.print(paddingStr);
        pw.println(toText(FOLDER_GROUP_PERMISSIONS_HEADER) + ": ");
        detailedWrite(pw, f.getFolderAccessData(), paddingStr + " ");
    }

    public static void write(PrintWriter pw, SummaryFolder[] folders, String paddingStr)
            throws Exception {
        // Both columns are 45 characters wide and left-aligned, and Table prints their translated
        // headers.
        Column[] cols =
                {
                    new Column(45, Column.ALIGN_LEFT, toText(FOLDER_ID_HEADER)),
                    new Column(45, Column.ALIGN_LEFT, toText(FOLDER_NAME_HEADER)),
                };
        Table t = new Table(pw, cols, paddingStr);
        // A single data array is reused for every row. Both entries are overwritten before each
        // printRow, in column order.
        String[] data = new String[cols.length];
        for (int i=0; i<folders.length; i++) {
            data[0] = folders[i].getID().toString();
            data[1] = folders[i].getFullPathString();
            t.printRow(CollectionUtil.getEnumeration(data));
        }
        // Called once after the loop, even for an empty array.
        t.endPrinting();
    }

    /**
     * Prints one table row per group in the access data's ACL. Conversions here do not catch
     * ConverterNotFoundException, so a missing converter aborts the whole table.
     */
    public static void detailedWrite(
            PrintWriter pw,
            FolderAccessData fad,
            String stringPad)
            throws Exception {

        Column[] cols =
                {
                    new Column(15, Column.ALIGN_LEFT, toText(GROUP_HEADER)),
                    new Column(10, Column.ALIGN_LEFT, toText(WRITE_PERMISSION_HEADER)),
                    new Column(10, Column.ALIGN_LEFT, toText(AUTORUN_PERMISSION_HEADER)),
                    new Column(10, Column.ALIGN_LEFT, toText(CHECKIN_PERMISSION_HEADER)),
                    new Column(25, Column.ALIGN_LEFT, toText(EXECUTE_PERMISSION_HEADER)),
                    new Column(25, Column.ALIGN_LEFT, toText(DELETE_HISTORY_PERMISSION_HEADER))
                };

        Table t = new Table(pw, cols, stringPad);
        // Six entries, in the same order as cols: group, write, autorun, checkin, execute hosts,
        // delete-history hosts.
        String[] data = new String[cols.length];
        for (Iterator groups = fad.getACLGroups().iterator(); groups.hasNext();) {
            GroupID groupID = (GroupID)groups.next();
            FolderPermissionItem fpi = fad.getACL(groupID);
            Group group = (Group)convert(groupID, Group.class);
            HostSet hs;
            // Both names default to an empty string, so a group with neither a host set nor an
            // all-hosts flag shows a blank cell.
            String hsName = "";
            String dhsName = ""; // DeleteHistory HostSetName

            // An explicit execute host set wins over the all-hosts flag. For example, a host set
            // named "web" prints "web". When no host set is given and isExecuteAllHosts is true,
            // the cell shows "allhosts".
            if (fpi.getExecute() != null) {
                hs = (HostSet)convert(fpi.getExecute(),HostSet.class);
                hsName = hs.getName();
            } else if (fpi.isExecuteAllHosts()) {
                hsName = "allhosts";
            }

            // Same rule as for execute, applied to the delete-history permission.
            if(fpi.getDeleteHistory() != null){
                hs = (HostSet)convert(fpi.getDeleteHistory(),HostSet.class);
                dhsName = hs.getName();
            } else if (fpi.isDeleteHistoryAllHosts()) {
                dhsName = "allhosts";
            }

            data[0] = group.getName();
            // Boolean flags print as "true" or "false".
            data[1] = Boolean.toString(fpi.isWrite());
            data[2] = Boolean.toString(fpi.isAutoRun());
            data[3] = Boolean.toString(fpi.isCheckin());
            data[4] = hsName;
            data[5] = dhsName;
            t.printRow(CollectionUtil.getEnumeration(data));
        }
        t.endPrinting();
    }

    protected static String toText(String messageKey) {
        return Context.getMessageText(messageKey);
    }

    /**
     * Unlike DetailedFormatter's helper, this one lets every converter error propagate.
     */
    private static Object convert(Object inObj, Class cls) throws Exception {
        return Context.getConverterHandler().convert(inObj, cls);
    }
}
