package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.util.NameRefTable;

import java.sql.ResultSet;
import java.sql.SQLException;

/** This class represents the table that PERSISTS COMPONENT_TO_COMPONENT_NAME_REF into the Name_Ref table. */
public class ComponentToComponentNameRefTable extends NameRefTable
{
    private static final long serialVersionUID = 6665164131457977989L;

    /**
     * Unlike the link tables, the child is stored by name and path strings rather than by ID.
     */
    public transient final StringColumn ChildName = new StringColumn(this, "ChildName");
    public transient final IDColumn ParentID = new IDColumn(this, "ParentID");
    public transient final StringColumn ChildPath = new StringColumn(this, "ChildPath");

    /**
     * DEFAULT has a null alias. Use instance(String) when the same table appears twice in one
     * query.
     */
    public static final ComponentToComponentNameRefTable DEFAULT = new ComponentToComponentNameRefTable();

    public Class getJavaClass()
    {
        return ComponentToComponentNameRef.class;
    }

    public StringColumn cChildName ()
    {
        return ChildName;
    }

    public IDColumn cParentID ()
    {
        return ParentID;
    }

    public StringColumn cChildPath ()
    {
        return ChildPath;
    }

    /** Used for column aliases. */
    public ComponentToComponentNameRefTable(String inAlias)
    {
        super(inAlias);
        // Column order is ChildName, ParentID, ChildPath.
        addColumn(ChildName);
        addColumn(ParentID);
        addColumn(ChildPath);
    }

    /** Only used for the default instance */
    private ComponentToComponentNameRefTable()
    {
        this(null);
    }

    /**
     * Retrieves an object from the current row of the inResultSet
     * containing data selected from this table.
     */
    public ComponentToComponentNameRef retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
    {
        return (ComponentToComponentNameRef)retrieveObjectFrom(inRS);
    }

    /** Gets the default instance. */
    public Table instance()
    {
        return DEFAULT;
    }

    /** Creates a new instance of this table. */
    public Table instance(String inAlias)
    {
        return new ComponentToComponentNameRefTable(inAlias);
    }
}
