/*
 * Table mapping for DependencyToComponentNameRef: ChildName and ChildPath hold the referenced
 * component's name and path, and ParentID holds the owning dependency. retrieveObject maps a
 * result row to a ref through the inherited retrieveObjectFrom. The shared DEFAULT is the instance
 * DependencyObserverQuery uses to look refs up and rename them, and DependencySQLOps uses to
 * delete them by parent ID.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.util.NameRefTable;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Name refs from a dependency, held by ID, to the components its targeter names.
 */
public class DependencyToComponentNameRefTable
	extends NameRefTable
{
	private static final long serialVersionUID = -5395074585452393373L;

	/**
	 * Field initializers run before the constructor body, so the columns exist when addColumn
	 * registers them.
	 */
	public final transient StringColumn ChildName = new StringColumn(this, "ChildName");
	public final transient IDColumn ParentID = new IDColumn(this, "ParentID");
	public final transient StringColumn ChildPath = new StringColumn(this, "ChildPath");

	public static final DependencyToComponentNameRefTable DEFAULT = new DependencyToComponentNameRefTable();

	public Class getJavaClass()
	{
		return DependencyToComponentNameRef.class;
	}

	public StringColumn cChildName() { return ChildName; }
	/**
	 * DependencySQLOps deletes refs through this column by matching it against selected dependency
	 * IDs.
	 */
	public IDColumn cParentID() { return ParentID; }
	public StringColumn cChildPath() { return ChildPath; }

	public DependencyToComponentNameRefTable(String alias)
	{
		super(alias);
		addColumn(ChildName);
		addColumn(ParentID);
		addColumn(ChildPath);
	}

	private DependencyToComponentNameRefTable()
	{
		this(null);
	}

	public DependencyToComponentNameRef retrieveObject(ResultSet inRS)
		throws ClassMapException, SQLException
	{
		return (DependencyToComponentNameRef)retrieveObjectFrom(inRS);
	}

	/**
	 * Returns the shared unaliased instance; instance(alias) makes a new one instead.
	 */
	public Table instance()
	{
		return DEFAULT;
	}

	public Table instance(String alias)
	{
		return new DependencyToComponentNameRefTable(alias);
	}
}
