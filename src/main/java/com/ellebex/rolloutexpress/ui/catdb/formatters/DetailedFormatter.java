/*
 * Formats categories in detailed form by passing both single and array input to CategoryUtil with
 * an empty line prefix.
 */
package com.ellebex.rolloutexpress.ui.catdb.formatters;

import com.ellebex.rolloutexpress.systemmodel.catdb.Category;

import java.io.PrintWriter;

public class DetailedFormatter extends FormatterBase {
    protected void write(Category cat, PrintWriter pw) throws Exception {
        CategoryUtil.detailedWrite(pw, cat, "");
    }

    protected void write(Category[] cats, PrintWriter pw) throws Exception {
        CategoryUtil.detailedWrite(pw, cats, "");
    }
}
