/*
 * Describes the query-builder table for Resource rows. Each column object is built with this table
 * and its column name, registered in the constructor through addColumn, and exposed both as a
 * public field and a c-prefixed accessor. A shared DEFAULT instance with a null alias serves
 * unaliased queries, while instance(alias) builds a new aliased table on every call.
 * retrieveObject hands the ResultSet to the inherited mapper and casts the mapped object to
 * Resource.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.LongColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StandardObjectTable;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.VersionedTable;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResourceTable extends VersionedTable
    implements StandardObjectTable
{
    public final transient StringColumn Type = new StringColumn(this, "Type");
    public final transient IDColumn PluginID = new IDColumn(this, "PluginID");
    public final transient BooleanColumn IsHierarchical = new BooleanColumn(this, "IsHierarchical");
    public final transient BooleanColumn HasPermissions = new BooleanColumn(this, "HasPermissions");
    public final transient IDColumn CustomParentID = new IDColumn(this, "CustomParentID");
    public final transient IDColumn SourceHostID = new IDColumn(this, "SourceHostID");
    public final transient StringColumn Description = new StringColumn(this, "Description");
    public final transient BooleanColumn IsConfigurable = new BooleanColumn(this, "IsConfigurable");
    public final transient LongColumn Size = new LongColumn(this, "Size");
    public final transient StringColumn PathLogicIdx = new StringColumn(this, "PathLogicIdx");
    public final transient IDColumn Platform = new IDColumn(this, "Platform");
    public final transient StringColumn Name = new StringColumn(this, "Name");
    public final transient StringColumn SourcePath = new StringColumn(this, "SourcePath");

    /**
     * Built through the private no-arg constructor, so its alias is null; the class's other code
     * gives no other way to obtain an unaliased instance.
     */
    public static final ResourceTable DEFAULT = new ResourceTable();


    /**
     * Tells the mapper which class rows of this table map to; retrieveObject relies on this match
     * when it casts.
     */
    public Class getJavaClass()
    {
        return Resource.class;
    }

    public StringColumn cType()
    {
        return Type;
    }

    public IDColumn cPluginID()
    {
        return PluginID;
    }

    public BooleanColumn cIsHierarchical()
    {
        return IsHierarchical;
    }

    public BooleanColumn cHasPermissions()
    {
        return HasPermissions;
    }

    public IDColumn cCustomParentID()
    {
        return CustomParentID;
    }

    public IDColumn cSourceHostID()
    {
        return SourceHostID;
    }

    public StringColumn cDescription()
    {
        return Description;
    }

    public BooleanColumn cIsConfigurable()
    {
        return IsConfigurable;
    }

    public LongColumn cSize()
    {
        return Size;
    }

    public StringColumn cPathLogicIdx()
    {
        return PathLogicIdx;
    }

    public IDColumn cPlatform()
    {
        return Platform;
    }

    public StringColumn cName()
    {
        return Name;
    }

    public StringColumn cSourcePath()
    {
        return SourcePath;
    }

    /**
     * Constructor.
     */
    public ResourceTable(String alias)
    {
        // Java runs the column field initializers after this super call returns and before the
        // addColumn calls below, so every column is already non-null when it is registered.
        super(alias);
        // Columns are registered in the same order as the fields are declared.
        addColumn(Type);
        addColumn(PluginID);
        addColumn(IsHierarchical);
        addColumn(HasPermissions);
        addColumn(CustomParentID);
        addColumn(SourceHostID);
        addColumn(Description);
        addColumn(IsConfigurable);
        addColumn(Size);
        addColumn(PathLogicIdx);
        addColumn(Platform);
        addColumn(Name);
        addColumn(SourcePath);
    }

    private ResourceTable()
    {
        this(null);
    }

    public Resource retrieveObject(ResultSet inRS) throws ClassMapException, SQLException
    {
        // If the mapper ever produced an object other than a Resource, this cast would throw
        // ClassCastException.
        return (Resource)retrieveObjectFrom(inRS);
    }

    public Table instance()
    {
        // Returns the one shared DEFAULT table rather than a new object, so callers without an
        // alias all share it.
        return DEFAULT;
    }

    public Table instance(String alias)
    {
        // Each call returns a distinct table carrying its own column objects bound to that alias.
        return new ResourceTable(alias);
    }
}
