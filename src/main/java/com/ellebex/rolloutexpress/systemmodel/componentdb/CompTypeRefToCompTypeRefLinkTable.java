package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.util.LinkTable;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This objects provides access to the base link table for the system models
 */

public class CompTypeRefToCompTypeRefLinkTable
	extends LinkTable
{
	private static final long serialVersionUID = -6214094548182882189L;

	//
	// type-specific columns
	//
	public final transient IDColumn ParentID = new IDColumn(this, "ParentID");
	public final transient IDColumn ChildID = new IDColumn(this, "ChildID");
	
	//
	// static data members
	//
	public static final CompTypeRefToCompTypeRefLinkTable DEFAULT = new CompTypeRefToCompTypeRefLinkTable();

	
	/**
	 * Return the java.lang.Class this table map to.
	 */	
	public Class getJavaClass()
    {
		return  CompTypeRefToCompTypeRefLink.class;
    }
	public IDColumn cChildID() { return ChildID; }
	public IDColumn cParentID() { return ParentID; }
	
	//
	// Public constructors
	//
	
	/**
	 * Creates the table under the given alias.
	 * 
	 * @param alias
	 */
	public CompTypeRefToCompTypeRefLinkTable(String alias)
	{
		super(alias);
		
		// Field initializers have already run at this point, so both columns exist before they are
		// added.
		addColumn(ParentID);
		addColumn(ChildID);
	}
	
	/**
	 * Default constructor
	 */
	private CompTypeRefToCompTypeRefLinkTable()
	{
		// The shared DEFAULT table is built with a null alias.
		this(null);
	}
	
	public CompTypeRefToCompTypeRefLink retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
	{
		// The cast throws ClassCastException if the row maps to another class.
		return (CompTypeRefToCompTypeRefLink)retrieveObjectFrom(inRS);
	}

	public com.ellebex.rolloutexpress.persist.query.builder.Table instance()
	{
		// This always returns the shared DEFAULT. instance(alias) builds a new table on each call,
		// so aliased uses such as self-joins do not share columns.
		return DEFAULT;
	}

	public com.ellebex.rolloutexpress.persist.query.builder.Table instance(
			String alias)
	{
		return new CompTypeRefToCompTypeRefLinkTable(alias);
	}
}
