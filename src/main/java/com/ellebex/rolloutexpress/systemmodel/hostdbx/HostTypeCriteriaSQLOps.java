/*
 * Subclass of HostTypeCriteriaTable whose instance methods return HostTypeCriteriaSQLOps objects,
 * either the shared DEFAULT or a new named one, instead of the base table type.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.query.builder.Table;

class HostTypeCriteriaSQLOps
    extends HostTypeCriteriaTable
{
    public HostTypeCriteriaSQLOps(String inInstance)
    {
        super(inInstance);
    }

    // DEF CTOR
    private HostTypeCriteriaSQLOps() {
        this(null);
    }

    public static final HostTypeCriteriaSQLOps DEFAULT =
        new HostTypeCriteriaSQLOps();

    public Table instance() {
        return DEFAULT;
    }

    public Table instance(String alias)
    {
        return new HostTypeCriteriaSQLOps(alias);
    }
}
