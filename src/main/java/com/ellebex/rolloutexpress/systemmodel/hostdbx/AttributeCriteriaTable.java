/*
 * Base for the tables that store each kind of AttributeCriteria; each subclass names its
 * host-search-ID column. The delete and select helpers filter on that column, and exec maps the
 * rows to an AttributeCriteria array of the subclass's Java class. ALL_DEFAULTS gathers the
 * default instance of all nine criteria tables, so callers can cover every kind in one loop.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

abstract class AttributeCriteriaTable extends Table {

    private AttributeCriteriaTable() {
    }

    protected AttributeCriteriaTable(String alias) {
        super(alias);
    }


    // ================== Utility Methods =====================


    public abstract IDColumn cHostSearchID();


    public int removeByHostSearch(HostSearchID id)
        throws PersistenceManagerException {
        return execute(delete(where(equals(cHostSearchID(), id))));
    }

    public AttributeCriteria[] getByHostSearches(HostSearchID[] ids)
        throws PersistenceManagerException {
        // Sorts by search ID, so the criteria of each search come back next to each other.
        return exec(
            select(allColumns(),
                   where(emptyIn(cHostSearchID(), rList(ids))),
                   oList(orderByAsc(cHostSearchID()))));
    }


    public AttributeCriteria[] getByHostSearch(HostSearchID id)
        throws PersistenceManagerException {
        // Fetches one search's criteria, with no ordering applied.
        return exec(select(where(equals(cHostSearchID(), id))));
    }


    protected AttributeCriteria[] exec(Select query)
        throws PersistenceManagerException {
        // The cast assumes executeMultiResult returns an array typed as AttributeCriteria or a
        // subtype.
        return (AttributeCriteria[]) executeMultiResult(query,
                                                        this,
                                                        getJavaClass());
    }


    // ================== Table Registry ====================


    public static final AttributeCriteriaTable[] ALL_DEFAULTS = {
        NameCriteriaSQLOps.DEFAULT,
        DescriptionCriteriaSQLOps.DEFAULT,
        IPAddressCriteriaSQLOps.DEFAULT,
        HostTypeCriteriaSQLOps.DEFAULT,
        ParentCriteriaSQLOps.DEFAULT,
        OSNameCriteriaSQLOps.DEFAULT,
        OSVersionCriteriaSQLOps.DEFAULT,
        OSArchCriteriaSQLOps.DEFAULT,
        VarCriteriaSQLOps.DEFAULT,
    };
}
