/*
 * Describes the table behind HostSetToHostSearchLink rows as a LinkTable with a ParentID and a
 * ChildID column. retrieveObject casts each mapped row to HostSetToHostSearchLink, the class that
 * getJavaClass names. instance() returns the shared DEFAULT, while instance(alias) makes a new
 * table.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.util.LinkTable;

import java.sql.ResultSet;
import java.sql.SQLException;

public class HostSetToHostSearchLinkTable extends LinkTable
{
    private static final long serialVersionUID = 7352200681615968016L;

    public final transient IDColumn ParentID = new IDColumn(this, "ParentID");
    public final transient IDColumn ChildID = new IDColumn(this, "ChildID");

    public Class getJavaClass()
    {
        return HostSetToHostSearchLink.class;
    }

    public IDColumn cChildID()
    {
        return ChildID;
    }

    public IDColumn cParentID()
    {
        return ParentID;
    }

    /**
     * Calls the LinkTable constructor with the name, then registers ParentID and ChildID in that
     * order. The private no-argument constructor passes null here to build DEFAULT.
     */
    public HostSetToHostSearchLinkTable(String instance)
    {
        super(instance);
        addColumn(ParentID);
        addColumn(ChildID);
    }

    private HostSetToHostSearchLinkTable()
    {
        this(null);
    }

    /**
     * The cast assumes retrieveObjectFrom built the class that getJavaClass reports.
     */
    public HostSetToHostSearchLink retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
    {
        return (HostSetToHostSearchLink) retrieveObjectFrom(inRS);
    }

    public static final HostSetToHostSearchLinkTable DEFAULT =
        new HostSetToHostSearchLinkTable();

    public Table instance()
    {
        return DEFAULT;
    }

    /**
     * Returns a separate table per call, named by alias, rather than the shared DEFAULT.
     */
    public Table instance(String alias)
    {
        return new HostSetToHostSearchLinkTable(alias);
    }
}
