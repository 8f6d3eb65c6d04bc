/*
 * Maps ComponentVariableSettingsImpl objects to a database table. Each instance creates three
 * transient column fields (Name, OverrideSettings, ComponentID) and registers them with the base
 * Table in its constructor. The c-prefixed accessors expose those columns to query code, and
 * retrieveObject turns a result-set row into a ComponentVariableSettingsImpl. instance() returns
 * the one shared DEFAULT table, while instance(alias) builds a new aliased table with its own
 * column objects.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ComponentVariableSettingsImplTable extends Table
{
    private static final long serialVersionUID = 4308243819108612513L;

    public final transient StringColumn      Name                  = new StringColumn(this, "Name");
    public final transient StringColumn      OverrideSettings      = new StringColumn(this, "OverrideSettings");
    public final transient IDColumn ComponentID           = new IDColumn(this, "ComponentID");

    /**
     * Tells the base Table which class its rows map to.
     */
    public Class getJavaClass()
    {
        return ComponentVariableSettingsImpl.class;
    }

    public StringColumn cName()
    {
        return Name;
    }
    public StringColumn cOverrideSettings()
    {
        return OverrideSettings;
    }
    public IDColumn cComponentID()
    {
        return ComponentID;
    }

    public ComponentVariableSettingsImplTable(String alias)
    {
        super(alias);
        // Columns are registered in this order: Name, OverrideSettings, ComponentID.
        addColumn(Name);
        addColumn(OverrideSettings);
        addColumn(ComponentID);
    }

    /**
     * Used to build DEFAULT, passing a null alias to the public constructor.
     */
    private ComponentVariableSettingsImplTable()
    {
        this(null);
    }

    public ComponentVariableSettingsImpl retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
    {
        // retrieveObjectFrom returns a generic object, and the cast throws ClassCastException if
        // that object is not a ComponentVariableSettingsImpl.
        return (ComponentVariableSettingsImpl)retrieveObjectFrom(inRS);
    }

    /**
     * Shared instance with a null alias; instance(alias) gives a fresh aliased table instead.
     */
    public static final ComponentVariableSettingsImplTable DEFAULT = new ComponentVariableSettingsImplTable();

    public Table instance()
    {
        return DEFAULT;
    }

    public Table instance(String alias)
    {
        return new ComponentVariableSettingsImplTable(alias);
    }
}
