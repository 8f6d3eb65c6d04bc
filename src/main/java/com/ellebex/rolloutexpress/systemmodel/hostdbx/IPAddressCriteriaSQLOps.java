/*
 * Query-building view of the IP address criteria table, with a shared DEFAULT that has a null
 * alias.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.query.builder.Table;

class IPAddressCriteriaSQLOps extends IPAddressCriteriaTable {

    public IPAddressCriteriaSQLOps(String name) {
        super(name);
    }

    private IPAddressCriteriaSQLOps() {
        this(null);
    }

    public static final IPAddressCriteriaSQLOps DEFAULT =
        new IPAddressCriteriaSQLOps();

    public Table instance() {
        return DEFAULT;
    }

    /**
     * Each call builds a fresh instance under the given alias.
     */
    public Table instance(String tableAlias) {
        return new IPAddressCriteriaSQLOps(tableAlias);
    }
}
