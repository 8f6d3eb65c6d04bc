/*
 * Describes the database table for CriteriaToHostLink rows, with two ID columns, ParentID and
 * ChildID, registered with the LinkTable base in that order. DEFAULT is the shared instance with
 * no alias, and instance(alias) builds aliased copies. retrieveObject casts the object the base
 * builds from a result set row to CriteriaToHostLink.
 */
package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.util.LinkTable;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CriteriaToHostLinkTable extends LinkTable {
    private static final long serialVersionUID = -3577549417527327882L;

    public final transient IDColumn ParentID =
        new IDColumn(this, "ParentID");;
    public IDColumn cParentID() {
        return ParentID;
    }

    public final transient IDColumn ChildID =
        new IDColumn(this, "ChildID");;
    public IDColumn cChildID() {
        return ChildID;
    }

    public static final CriteriaToHostLinkTable
        DEFAULT = new CriteriaToHostLinkTable();

    public CriteriaToHostLink retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException {
        return (CriteriaToHostLink)retrieveObjectFrom(inRS);
    }

    private CriteriaToHostLinkTable() {
        this(null);
    }

    public CriteriaToHostLinkTable(String inAlias) {
        super(inAlias);

        // The column fields are already set here, because field initializers run after
        // super(inAlias) returns and before this body.
        addColumn(ParentID);
        addColumn(ChildID);
    }

    public Table instance() {
        return DEFAULT;
    }

    public Table instance(String inAlias) {
        return new CriteriaToHostLinkTable(inAlias);
    }

    public Class getJavaClass() {
        return CriteriaToHostLink.class;
    }
}
