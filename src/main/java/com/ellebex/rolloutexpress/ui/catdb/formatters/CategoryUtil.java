/*
 * Prints categories as localized text: one category as three labelled lines, or an array as a
 * table with ID, name and description columns. Header labels are message texts fetched from
 * Context under keys built from PackageInfo.PACKAGE_PREFIX, such as "ui.cat.format.ID_HEADER".
 */
package com.ellebex.rolloutexpress.ui.catdb.formatters;

import com.ellebex.rolloutexpress.systemmodel.catdb.Category;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.table.Column;
import com.ellebex.util.table.Table;

import java.io.PrintWriter;

public final class CategoryUtil {
    private static final String ID_HEADER =
        PackageInfo.PACKAGE_PREFIX + ".ID_HEADER";

    private static final String NAME_HEADER =
        PackageInfo.PACKAGE_PREFIX + ".NAME_HEADER";

    private static final String DESCRIPTION_HEADER =
        PackageInfo.PACKAGE_PREFIX + ".DESCRIPTION_HEADER";

    /**
     * Private, so this holder of static helpers is never instantiated.
     */
    private CategoryUtil() {
    }

    public static void detailedWrite(PrintWriter pw, Category c, String prefix)
        throws Exception {
        // The prefix goes before each of the three lines, not just the first, so nested output
        // stays indented.
        pw.print(prefix);
        pw.println(toText(ID_HEADER)+ ": " + c.getID());
        pw.print(prefix);
        pw.println(toText(NAME_HEADER) + ": " + c.getName());
        pw.print(prefix);
        pw.println(toText(DESCRIPTION_HEADER) + ": " + c.getDescription());
    }

    public static void detailedWrite(PrintWriter pw, Category[] ca,
                                     String prefix)
        throws Exception {
        Column[] columns = {
            new Column(45, Column.ALIGN_LEFT, toText(ID_HEADER)),
            new Column(15, Column.ALIGN_LEFT, toText(NAME_HEADER)),
            new Column(20, Column.ALIGN_LEFT, toText(DESCRIPTION_HEADER))
        };
        Table t = new Table(pw, columns, prefix);
        // One buffer is reused for every row; each pass overwrites all three slots before the row
        // is printed.
        String[] data = new String[columns.length];
        for ( int i = 0; i < ca.length; i++ ) {
            data[0] = ca[i].getID().toString();
            data[1] = ca[i].getName();
            data[2] = ca[i].getDescription();
            t.printRow(CollectionUtil.getEnumeration(data));
        }
        // Called even when the array is empty and no row was printed.
        t.endPrinting();
    }

    protected static String toText(String messageKey) {
        return Context.getMessageText(messageKey);
    }

}
