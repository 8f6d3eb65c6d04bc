/*
 * Reuses DetailedFormatter's dispatch but overrides its throwing dependency hook to write
 * dependency arrays with ComponentDBUtil.writeDependency.
 */
package com.ellebex.rolloutexpress.ui.componentdb.formatters;

import com.ellebex.rolloutexpress.systemmodel.installdb.Dependency;

import java.io.PrintWriter;

public class DependantDetailedFormatter extends DetailedFormatter {

    protected void writeDependency(Dependency[] deps, PrintWriter writer) throws Exception {
        ComponentDBUtil.writeDependency(writer, deps, "");
    }
}
