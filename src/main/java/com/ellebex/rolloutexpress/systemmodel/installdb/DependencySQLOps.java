/*
 * Extends the dependency table with query helpers: conditions on name and on either side's
 * installed component ID, a name ordering, and two bulk statements. upgradeDependencies repoints
 * dependee IDs from one installed component to another. removeDependencies deletes every
 * dependency on either side of an installed component together with its name refs. It keeps its
 * own unaliased DEFAULT and builds aliased copies through instance(alias).
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

/**
 * Query helpers built on the columns of DependencyImplTable.
 */
class DependencySQLOps extends DependencyImplTable {

    public DependencySQLOps(String alias) {
        super(alias);
    }

    private DependencySQLOps() {
        this(null);
    }

    /**
     * Hides DependencyImplTable.DEFAULT; this is a separate instance of the subclass.
     */
    public static final DependencySQLOps DEFAULT = new DependencySQLOps();

    /**
     * Overridden so instance() yields this subclass's DEFAULT rather than the parent's.
     */
    public Table instance() {return DEFAULT;}

    public Table instance(String alias) {
        return new DependencySQLOps(alias);
    }

    // Conditional expressions

    public ConditionalExpression equalsName(String name) {
        return equals(Name, name);
    }

    public ConditionalExpression isDependantInstallComponentID(InstalledComponentID id) {
        return equals(DependantInstalledComponentID, id);
    }

    public ConditionalExpression isDependeeInstallComponentID(InstalledComponentID id) {
        return equals(DependeeInstalledComponentID, id);
    }

    public ConditionalExpression isDependantInstallComponentIDs(InstalledComponentID[] ids) {
        return emptyIn(DependantInstalledComponentID, rList(ids));
    }

    public ConditionalExpression isDependeeInstallComponentIDs(InstalledComponentID[] ids) {
        return emptyIn(DependeeInstalledComponentID, rList(ids));
    }

    // Order by elements

    public OrderByList orderByNameAsc(QueryContext ctx) {
        return dictOrderAsc(Name);
    }

    // Updates

    /**
     * Points the dependencies on the previous version of an installed component at the new one.
     */
    public int upgradeDependencies(InstalledComponentID prevID, InstalledComponentID newID)
        throws PersistenceManagerException
    {
        // Only the dependee side moves: a dependency whose dependant is prevID still names prevID
        // afterwards. Each changed row also has its update count incremented in the same
        // statement.
        return execute(update(uList(increment(cUpdateCount()),
                                    set(DependeeInstalledComponentID, newID)),
                              where(isDependeeInstallComponentID(prevID))));
    }

    /**
     * Deletes the dependencies of and on the installed component, with their component name refs.
     */
    public int removeDependencies(InstalledComponentID id)
        throws PersistenceManagerException
    {
        // Matches a dependency when the installed component is either its dependant or its
        // dependee.
        ConditionalExpression deps =
            or(isDependantInstallComponentID(id), isDependeeInstallComponentID(id));
        DependencyToComponentNameRefTable refs = DependencyToComponentNameRefTable.DEFAULT;
        // The refs go first because their subquery selects dependency IDs by the same condition;
        // deleting the dependencies first would leave that subquery matching nothing and the refs
        // in place.
        execute(refs.delete(where(in(refs.cParentID(), select(sList(cID()), where(deps))))));
        // The returned value comes from the dependency delete only, not from the ref delete.
        return execute(delete(where(deps)));
    }
}
