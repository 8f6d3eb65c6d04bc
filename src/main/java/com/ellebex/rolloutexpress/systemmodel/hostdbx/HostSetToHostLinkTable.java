/*
 * Describes the table behind HostSetToHostLink rows as a LinkTable with two ID columns, ParentID
 * and ChildID. The constructor registers both columns. retrieveObject casts a mapped row to
 * HostSetToHostLink. The two instance methods give back either the shared DEFAULT table or a new
 * table under a given instance name.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.util.LinkTable;

import java.sql.ResultSet;
import java.sql.SQLException;

public class HostSetToHostLinkTable extends LinkTable
{
    private static final long serialVersionUID = 1069508043813615723L;

    public final transient IDColumn ParentID = new IDColumn(this, "ParentID");
    public final transient IDColumn ChildID = new IDColumn(this, "ChildID");

    public Class getJavaClass()
    {
        return HostSetToHostLink.class;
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
     * Passes the instance name to LinkTable first, then registers ParentID before ChildID. Both
     * column fields are already set at this point because field initialisers run before the
     * constructor body.
     */
    public HostSetToHostLinkTable(String instance)
    {
        super(instance);
        addColumn(ParentID);
        addColumn(ChildID);
    }

    private HostSetToHostLinkTable()
    {
        this(null);
    }

    public HostSetToHostLink retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
    {
        return (HostSetToHostLink) retrieveObjectFrom(inRS);
    }

    public static final HostSetToHostLinkTable DEFAULT =
        new HostSetToHostLinkTable();

    public Table instance()
    {
        return DEFAULT;
    }

    /**
     * Unlike instance(), this builds a new table each call, named by alias, instead of returning
     * DEFAULT.
     */
    public Table instance(String alias)
    {
        return new HostSetToHostLinkTable(alias);
    }
}
