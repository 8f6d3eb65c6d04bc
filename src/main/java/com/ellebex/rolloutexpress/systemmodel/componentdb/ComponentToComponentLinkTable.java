package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.util.LinkTable;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ComponentToComponentLinkTable extends LinkTable
{
    private static final long serialVersionUID = 6338730523878541033L;

    public transient final IDColumn ParentID = new IDColumn(this, "ParentID");
    public transient final IDColumn ChildID = new IDColumn(this, "ChildID");
    /**
     * DEFAULT has a null alias. instance(String) creates aliased copies with their own column
     * objects.
     */
    public static final ComponentToComponentLinkTable DEFAULT = new ComponentToComponentLinkTable();

    public Class getJavaClass()
    {
        return ComponentToComponentLink.class;
    }

    public IDColumn cChildID ()
    {
        return ChildID;
    }

    public IDColumn cParentID ()
    {
        return ParentID;
    }

    /** Used for column aliases. */
    public ComponentToComponentLinkTable(String inAlias)
    {
        super(inAlias);
        // ParentID is added before ChildID.
        addColumn(ParentID);
        addColumn(ChildID);
    }

    /** Only used for the default instance */
    private ComponentToComponentLinkTable()
    {
        this(null);
    }

    /**
     * Retrieves an object from the current row of the inResultSet
     * containing data selected from this table.
     */
    public ComponentToComponentLink retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
    {
        return (ComponentToComponentLink)retrieveObjectFrom(inRS);
    }

    /** Gets the default instance. */
    public Table instance()
    {
        return DEFAULT;
    }

    /** Creates a new instance of this table. */
    public Table instance(String inAlias)
    {
        return new ComponentToComponentLinkTable(inAlias);
    }
}
