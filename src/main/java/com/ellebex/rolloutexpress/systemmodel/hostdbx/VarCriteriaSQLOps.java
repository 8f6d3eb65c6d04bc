/*
 * Subclass of the VarCriteria table that adds no queries of its own. It overrides instance
 * creation so that both the shared DEFAULT and each aliased copy stay of this subclass rather than
 * the plain table.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.query.builder.Table;

/**
 * SQL operations for VarCriterias via the Table framework.
 */
class VarCriteriaSQLOps extends VarCriteriaTable {

    //##################################################
    //# INSTANCE CREATION

    public VarCriteriaSQLOps(String argAlias) {
        super(argAlias);
    }

    private VarCriteriaSQLOps() {
        this(null);
    }

    public static final VarCriteriaSQLOps DEFAULT =
            new VarCriteriaSQLOps();

    public Table instance() {
        return DEFAULT;
    }

    public Table instance(String argAlias) {
        return new VarCriteriaSQLOps(argAlias);
    }

}
