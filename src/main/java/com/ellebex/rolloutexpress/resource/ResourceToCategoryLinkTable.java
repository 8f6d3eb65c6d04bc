/*
 * Describes the query-builder table for ResourceToCategoryLink rows, with ChildID and ParentID
 * columns registered in the constructor after super(alias). DEFAULT has a null alias and is
 * shared, instance(alias) builds a fresh aliased table, and retrieveObject casts the mapped row to
 * ResourceToCategoryLink.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryLinkTable;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResourceToCategoryLinkTable extends CategoryLinkTable
{
    public final transient IDColumn ChildID = new IDColumn(this, "ChildID");
    public final transient IDColumn ParentID = new IDColumn(this, "ParentID");

    /**
     * Also handed to CategoryLinkTable.registerTable by the link class's ID factory.
     */
    public static final ResourceToCategoryLinkTable DEFAULT = new ResourceToCategoryLinkTable();


    public Class getJavaClass()
    {
        return ResourceToCategoryLink.class;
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
     * Constructor.
     */
    public ResourceToCategoryLinkTable(String alias)
    {
        // The column fields are initialized after this call returns, so both are non-null when
        // they are added.
        super(alias);
        addColumn(ChildID);
        addColumn(ParentID);
    }

    private ResourceToCategoryLinkTable()
    {
        this(null);
    }

    public ResourceToCategoryLink retrieveObject(ResultSet inRS) throws ClassMapException, SQLException
    {
        return (ResourceToCategoryLink)retrieveObjectFrom(inRS);
    }

    public Table instance()
    {
        // Same shared object on every call, unlike instance(alias).
        return DEFAULT;
    }

    public Table instance(String alias)
    {
        return new ResourceToCategoryLinkTable(alias);
    }
}
