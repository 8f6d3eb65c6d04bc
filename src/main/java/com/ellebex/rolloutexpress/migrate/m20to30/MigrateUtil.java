/*
 * Holds static helpers for the data migration, built on QueryBuilder's static query methods.
 * migrateConfigValue finds references that start with ":[component:" and rewrites their component
 * part from path/name#version form to name#1.version@{path} form, copying all other text
 * unchanged. getVersionNumber returns an existing version as is. Otherwise it runs a query through
 * VersionProcessor for the latest non-custom resource with the given name, and falls back to "1.0"
 * when there is no match or the lookup fails.
 */
package com.ellebex.rolloutexpress.migrate.m20to30;

import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.ResultSetProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.resource.ResourceSpec;
import com.ellebex.rolloutexpress.resource.ResourceTable;
import com.ellebex.rolloutexpress.resource.exception.ResourceSpecException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MigrateUtil extends QueryBuilder {

    private static final String COMP_VAR_PREFIX = ":[component:";

    public static String migrateConfigValue(String value) {
        if (value == null) return null;

        int idx = 0;
        int lastIdx = 0;
        StringBuffer buffer = new StringBuffer();

        // Example: "x:[component:/lib/db#2:port]" has comp "/lib/db#2", split into version "2",
        // path "/lib" and name "db", giving "x:[component:db#1.2@{/lib}:port]".
        while ((idx = value.indexOf(COMP_VAR_PREFIX, lastIdx)) != -1) {
            // position just after the prefix
            idx += COMP_VAR_PREFIX.length();

            // position of the ':' ending the component reference
            int colonIdx = value.indexOf(':', idx);
            // Breaking leaves lastIdx before this prefix, so the unclosed reference and all text
            // after it are copied unchanged.
            if (colonIdx == -1) break;   // invalid config var

            String comp = value.substring(idx, colonIdx);

            String version = null;
            int tmp;

            // if has version
            if ((tmp = comp.indexOf('#')) != -1) {
                version = comp.substring(tmp + 1);
                comp = comp.substring(0, tmp);
            }

            String path = null;

            // if has path
            if ((tmp = comp.lastIndexOf('/')) != -1) {
                // For "/db" the path is empty, which produces "@{}".
                path = comp.substring(0, tmp);
                comp = comp.substring(tmp + 1);
            }

            buffer.append(value.substring(lastIdx, idx));
            buffer.append(comp);

            if (version != null) {
                buffer.append('#').append("1.").append(version);
            }
            if (path != null) {
                buffer.append("@{").append(path).append('}');
            }

            // The next search starts at the closing colon, and that colon plus the following text
            // are copied by the next append.
            lastIdx = colonIdx;
        }

        buffer.append(value.substring(lastIdx, value.length()));
        return buffer.toString();
    }
    
    
    private static final ResourceTable RT = new ResourceTable("rT");
    private static final ComponentImplTable CT = new ComponentImplTable("cT");

    public static String getVersionNumber(String componentName,
                                          String resourceName,
                                          String currentVersion) {
        try {
            // The name is parsed before the current-version check, so a ResourceSpecException
            // returns "1.0" even when a version was supplied.
            resourceName = new ResourceSpec(resourceName).getName();

            // if there is one set already, leave it
            if (currentVersion != null && currentVersion.length() > 0) {
                return currentVersion;
            }

            // Only the latest version of a resource with no custom parent matches.
            AndExp cond = and(equals(RT.Name, resourceName), RT.isLatest());
            cond.add(isNull(RT.CustomParentID));
            Select q = RT.select(sList(RT.Version), where(cond));
            VersionNumber v = getVersion(q);

            if (v == null) {
                return "1.0";
            }

            return v.getAsString();
        } catch (PersistenceManagerException e) {
            // Errors are printed to stderr instead of being thrown, and the default "1.0" is
            // returned.
            System.err.println("error converting version:" + e);
            return "1.0";
        } catch (ResourceSpecException e) {
            System.err.println("error converting version:" + e);
            return "1.0";
        }
    }

    private static VersionNumber getVersion(Select query)
        throws PersistenceManagerException {

        VersionProcessor p = new VersionProcessor();
        execute(query, p);
        return p.getResult();
    }
    
    
    private static class VersionProcessor extends ResultSetProcessor {
        /**
         * mResult stays null when the query returns no rows, and getVersionNumber then returns
         * "1.0".
         */
        VersionNumber mResult = null;

        VersionNumber getResult() { return mResult; }

        public void processResultSet(ResultSet inResultSet) throws PersistenceManagerException, SQLException {
            // Only the first row is read, so if several rows match, the first in result order
            // wins.
            if (inResultSet.next()) {
                int version = RT.Version.retrieveValue(inResultSet);
                mResult = new VersionNumber(version);
            }
        }
    }
}
