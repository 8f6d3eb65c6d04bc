/*
 * Describes the table behind HostSetToHostSetLink rows, with ParentID and ChildID ID columns
 * registered on a LinkTable. retrieveObject casts a mapped row to HostSetToHostSetLink. The
 * instance methods return the shared DEFAULT or a new table under a given instance name.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.util.LinkTable;

import java.sql.ResultSet;
import java.sql.SQLException;

public class HostSetToHostSetLinkTable extends LinkTable
{
    private static final long serialVersionUID = 2952064902026576752L;

    public final transient IDColumn ParentID = new IDColumn(this, "ParentID");
    public final transient IDColumn ChildID = new IDColumn(this, "ChildID");

    public Class getJavaClass()
    {
        return HostSetToHostSetLink.class;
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
     * Registers ParentID and then ChildID after the LinkTable constructor has taken the instance
     * name.
     */
    public HostSetToHostSetLinkTable(String instance)
    {
        super(instance);
        addColumn(ParentID);
        addColumn(ChildID);
    }

    private HostSetToHostSetLinkTable()
    {
        this(null);
    }

    public HostSetToHostSetLink retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
    {
        return (HostSetToHostSetLink) retrieveObjectFrom(inRS);
    }

    /**
     * Built through the private constructor with a null instance name. instance() hands this same
     * object back on every call.
     */
    public static final HostSetToHostSetLinkTable DEFAULT =
        new HostSetToHostSetLinkTable();

    public Table instance()
    {
        return DEFAULT;
    }

    public Table instance(String alias)
    {
        return new HostSetToHostSetLinkTable(alias);
    }
}
