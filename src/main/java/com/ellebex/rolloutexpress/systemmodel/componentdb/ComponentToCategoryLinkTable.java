package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryLinkTable;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ComponentToCategoryLinkTable extends CategoryLinkTable
{
    private static final long serialVersionUID = -4222851544737431094L;

    public transient final IDColumn ParentID = new IDColumn(this, "ParentID");
    public transient final IDColumn ChildID = new IDColumn(this, "ChildID");
    /**
     * DEFAULT is built with a null alias through the private constructor.
     */
    public static final ComponentToCategoryLinkTable DEFAULT = new ComponentToCategoryLinkTable();

    public Class getJavaClass()
    {
        return ComponentToCategoryLink.class;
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
    public ComponentToCategoryLinkTable(String inAlias)
    {
        super(inAlias);
        // Columns are registered in this order: ParentID, then ChildID.
        addColumn(ParentID);
        addColumn(ChildID);
    }

    /** Only used for the default instance */
    private ComponentToCategoryLinkTable()
    {
        this(null);
    }

    /**
     * Retrieves an object from the current row of the inResultSet
     * containing data selected from this table.
     */
    public ComponentToCategoryLink retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
    {
        return (ComponentToCategoryLink)retrieveObjectFrom(inRS);
    }

    /** Gets the default instance. */
    public Table instance()
    {
        return DEFAULT;
    }

    /** Creates a new instance of this table. */
    public Table instance(String inAlias)
    {
        return new ComponentToCategoryLinkTable(inAlias);
    }

}
