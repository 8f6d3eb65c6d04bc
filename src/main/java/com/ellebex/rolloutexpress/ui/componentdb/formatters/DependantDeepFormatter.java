/*
 * Reuses DetailedFormatter's dispatch but writes dependency arrays through
 * ComponentDBUtil.deepWriteDependency, passing false as the last flag.
 */
package com.ellebex.rolloutexpress.ui.componentdb.formatters;

import com.ellebex.rolloutexpress.systemmodel.installdb.Dependency;

import java.io.PrintWriter;

public class DependantDeepFormatter extends DetailedFormatter {

    protected void writeDependency(Dependency[] deps, PrintWriter writer) throws Exception {
        ComponentDBUtil.deepWriteDependency(writer, deps, "", false);
    }
}
