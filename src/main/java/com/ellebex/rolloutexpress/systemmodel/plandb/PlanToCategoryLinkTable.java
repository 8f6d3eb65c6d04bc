package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryLinkTable;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Class that represents the sql information needed by
 * the persistence layer to save a Plan To Category link.
 */
public class PlanToCategoryLinkTable extends CategoryLinkTable {
    private static final long serialVersionUID = 8517080218936626008L;

    /**
     * Instance fields are initialized before the constructor body runs, so both columns exist when
     * addColumn is called.
     */
    public final transient IDColumn ParentID = new IDColumn(this, "ParentID");
    public final transient IDColumn ChildID = new IDColumn(this, "ChildID");
    //-----------------------------------------------------------------
    // CONSTANTS
    //-----------------------------------------------------------------
    public static final PlanToCategoryLinkTable DEFAULT = new PlanToCategoryLinkTable();



    //-----------------------------------------------------------------
    // METHODS
    //-----------------------------------------------------------------

    public Class getJavaClass() {
        return PlanToCategoryLink.class;
    }

    /**
     * Gets the Child ID column in this table.
     */
    public IDColumn cChildID() {
        return ChildID;
    }

    /**
     * Gets the Parent ID column in this table.
     */
    public IDColumn cParentID() {
        return ParentID;
    }

    //-----------------------------------------------------------------
    // CONSTRUCTORS
    //-----------------------------------------------------------------

    public PlanToCategoryLinkTable(String useAlias) {
        // A null alias is what the shared DEFAULT instance is built with.
        super(useAlias);
        // Columns are added parent first, then child.
        addColumn(ParentID);
        addColumn(ChildID);
    }

    private PlanToCategoryLinkTable() {
        this(null);
    }

    //-----------------------------------------------------------------
    // OVERRIDE ABSTRACT METHODS
    //-----------------------------------------------------------------

    /**
     * Retrieves a new PlanToCategoryLink from values in the ResultSet.
     */
    public PlanToCategoryLink retrieveObject(ResultSet inRS)
            throws ClassMapException, SQLException {
        // The cast holds only if the row maps to PlanToCategoryLink, the class that getJavaClass
        // names.
        return (PlanToCategoryLink)retrieveObjectFrom(inRS);
    }

    public Table instance() {
        // Always returns the shared DEFAULT, whereas instance(alias) builds a new table on every
        // call.
        return DEFAULT;
    }

    public Table instance(String pAlias) {
        return new PlanToCategoryLinkTable(pAlias);
    }
}
