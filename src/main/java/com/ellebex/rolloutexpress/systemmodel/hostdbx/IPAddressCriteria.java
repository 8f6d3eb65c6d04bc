/*
 * Matches hosts by the IP addresses of their app instances against a glob pattern, in two ways.
 * getConditional turns the pattern into an SQL condition through the host table's getByIPAddress,
 * for searches run in the database. matches(Host) applies the same test in memory. The comparison
 * type and pattern are kept by AttributeCriteria.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.util.regex.GlobPattern;

/**
 * AttributeCriteria implementation that matches Host values by any of
 * the IP Addresses on the Host.
 *
 */
public class IPAddressCriteria extends AttributeCriteria {

    ////////////////////////////////////////////////////////////////////////////////
    // Constructors.

    private IPAddressCriteria() {
        super();
    }

    public IPAddressCriteria(ComparisonType compType, GlobPattern valuePattern) {
        super(compType, valuePattern);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Public methods.

    public String getAttributeName() {
        return "sys.ipAddress";
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Package protected methods.

    ConditionalExpression getConditional(HostSQLOps hostTable) {
        // The pattern goes to the query layer unchanged; it is getByIPAddress that builds the SQL.
        return hostTable.getByIPAddress(getComparisonValuePattern());
    }

    /**
     * Returns true at the first app instance whose address passes the inherited single-value test,
     * and false for a host with no app instances. If a host has two apps and only the second
     * matches, both are checked and the result is true.
     */
    boolean matches(Host h) {
        AppInstance[] apps = h.getAppInstances();
        for (int i = 0; i < apps.length; ++i) {
            if (matches(apps[i].getIPAddress())) {
                return true;
            }
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Inner classes.

    private static class IDFactory extends ObjectIDFactory {
        /**
         * Builds an ID from its string form.
         */
        public ObjectID newInstance(String id) {
            return new ID(id);
        }
    }

    private static class ID extends ObjectID {
        private ID() {
            super();
        }

        private ID(String id) {
            super(id);
        }

    }
}
