package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Table class to represent ComponentTypeRefImpl to the
 * query builder framework.
 */
public class ComponentTypeRefImplTable
    extends Table
{
    public final transient IntColumn CompVersion = new IntColumn(this, "CompVersion");
    public final transient StringColumn Description = new StringColumn(this, "Description");
    public final transient IDColumn PluginID = new IDColumn(this, "PluginID");
    public final transient StringColumn Order = new StringColumn(this, "Order");
    public final transient StringColumn CompName = new StringColumn(this, "CompName");
    public final transient IntColumn IndentLevel = new IntColumn(this, "IndentLevel");
    public final transient StringColumn Name = new StringColumn(this, "Name");
    public final transient IDColumn CompPathID = new IDColumn(this, "CompPathID");
    public final transient StringColumn Group = new StringColumn(this, "Group");

    // Static instance of ComponentTypeRefImplTable used to
    // access columns.
    public final static ComponentTypeRefImplTable DEFAULT =
	new ComponentTypeRefImplTable();

    public Class getJavaClass() { return ComponentTypeRefImpl.class; }

    public IntColumn cCompVersion () { return CompVersion; }
    public StringColumn cDescription () { return Description; }
    public IDColumn cPluginID() { return PluginID; }
    public StringColumn cOrder () { return Order; }
    public StringColumn cCompName () { return CompName; }
    public IntColumn cIndentLevel () { return IndentLevel; }
    public StringColumn cName () { return Name; }
    public IDColumn cCompPathID () { return CompPathID; }
    public StringColumn cGroup () { return Group; }

    public ComponentTypeRefImplTable(String alias) { super(alias); 

	// add all the concrete columns to the column list
	addColumn(CompVersion);
	addColumn(Description);
	addColumn(PluginID);
	addColumn(Order);
	addColumn(CompName);
	addColumn(IndentLevel);
	addColumn(Name);
	addColumn(CompPathID);
	addColumn(Group);
    }

    /**
     * Default constructor, creates an instance of this class
     * with no alias.  The static instance DEFAULT should be used.
     */
    private ComponentTypeRefImplTable() { this(null); }

    /**
     * Retrieve an instance of the wrapped object type from a 
     * resultset of a query built with this table. 
     */
    public ComponentTypeRefImpl retrieveObject
	(ResultSet inRS) throws ClassMapException, SQLException {
	return (ComponentTypeRefImpl)retrieveObjectFrom(inRS);
    }

    /**
     * Return the static instance of this table.
     */
    public Table instance() { return DEFAULT; }

    /**
     * Return an instance of this table with the given alias.
     */
    public Table instance(String inAlias) {
        return new ComponentTypeRefImplTable(inAlias);
    }
}
