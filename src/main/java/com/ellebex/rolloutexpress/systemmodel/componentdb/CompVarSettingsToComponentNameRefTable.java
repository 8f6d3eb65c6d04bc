/*
 * Describes the table behind CompVarSettingsToComponentNameRef rows, with three columns: child
 * name, parent settings ID and child path. A shared DEFAULT instance without an alias serves plain
 * queries, and instance(alias) builds a separately aliased table for queries that need one. Rows
 * come back as mapped objects through retrieveObject.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.util.NameRefTable;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This objects provides access to the base name ref table for the system models
 */

public class CompVarSettingsToComponentNameRefTable
	extends NameRefTable
{
	private static final long serialVersionUID = 8838413155112373483L;

	//
	// type-specific columns
	//
	public final transient StringColumn ChildName = new StringColumn(this, "ChildName");
	/**
	 * Columns are transient, so a serialized table carries none of them; each constructor call
	 * builds its own set.
	 */
	public final transient IDColumn ParentID = new IDColumn(this, "ParentID");
	public final transient StringColumn ChildPath = new StringColumn(this, "ChildPath");
	
	//
	// static data members
	//
	public static final CompVarSettingsToComponentNameRefTable DEFAULT = new CompVarSettingsToComponentNameRefTable();

	
	/**
	 * Return the java.lang.Class this table map to.
	 */	
	public Class getJavaClass()
    {
		return  CompVarSettingsToComponentNameRef.class;
    }
	public StringColumn cChildName() { return ChildName; }
	public IDColumn cParentID() { return ParentID; }
	public StringColumn cChildPath() { return ChildPath; }
	
	//
	// Public constructors
	//
	
	/**
	 * Creates the table under the given alias.
	 * 
	 * @param alias
	 */
	public CompVarSettingsToComponentNameRefTable(String alias)
	{
		super(alias);
		
		// Column fields are initialized after super(alias) returns and before this body runs, so
		// each is non-null when added. They are added in the order child name, parent ID, child
		// path.
		addColumn(ChildName);
		addColumn(ParentID);
		addColumn(ChildPath);
	}
	
	/**
	 * Default constructor
	 */
	private CompVarSettingsToComponentNameRefTable()
	{
		// Null alias; within this class it is used only to build DEFAULT.
		this(null);
	}
	
	public CompVarSettingsToComponentNameRef retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
	{
		// The cast relies on the row mapping to the class that getJavaClass returns.
		return (CompVarSettingsToComponentNameRef)retrieveObjectFrom(inRS);
	}

	public com.ellebex.rolloutexpress.persist.query.builder.Table instance()
	{
		// Every call returns the same shared table.
		return DEFAULT;
	}

	public com.ellebex.rolloutexpress.persist.query.builder.Table instance(
			String alias)
	{
		// Each call builds a new table with its own columns under the given alias.
		return new CompVarSettingsToComponentNameRefTable(alias);
	}
}
