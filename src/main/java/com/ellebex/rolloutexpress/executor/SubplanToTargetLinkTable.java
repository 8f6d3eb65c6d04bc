/*
 * Table mapping for SubplanToTargetLink rows, with one column for the child target ID and one for
 * the parent subplan-info ID. getJavaClass ties rows to the link class, and retrieveObject casts
 * the base retrieval to that type.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.util.LinkTable;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The cache manager table that holds the mappings from runSubplanInfos
 * to runTargets in those subplans.
 *
 */
public class SubplanToTargetLinkTable extends LinkTable {
    private static final long serialVersionUID = 8368413612653319558L;

    /**
     * Marked transient, so Java serialization skips these column objects; the constructor
     * registers both with addColumn.
     */
    public final transient IDColumn ChildID =
        new IDColumn(this, "ChildID");
    public final transient IDColumn ParentID =
        new IDColumn(this, "ParentID");
    /**
     * Shared unaliased instance returned by instance(); instance(alias) builds a new aliased table
     * instead.
     */
    public static final SubplanToTargetLinkTable DEFAULT =
        new SubplanToTargetLinkTable();
    public Class getJavaClass() {
        return SubplanToTargetLink.class;
    }
    public IDColumn cChildID() {
        return ChildID;
    }
    public IDColumn cParentID() {
        return ParentID;
    }
    public SubplanToTargetLinkTable(String alias) {
        super(alias);
        addColumn(ChildID);
        addColumn(ParentID);
    }
    private SubplanToTargetLinkTable() {
        this(null);
    }
    public SubplanToTargetLink retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException {
        // The cast holds only when the base retrieval builds the class named by getJavaClass.
        return (SubplanToTargetLink) retrieveObjectFrom(inRS);
    }
    public Table instance() {
        return DEFAULT;
    }
    public Table instance(String alias) {
        return new SubplanToTargetLinkTable(alias);
    }
}
