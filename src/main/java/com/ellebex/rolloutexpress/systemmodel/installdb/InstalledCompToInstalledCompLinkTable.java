/*
 * Maps the ParentID and ChildID columns of the table linking a parent installed component to a
 * child and reads rows back as InstalledCompToInstalledCompLink objects. DEFAULT is the shared
 * unaliased instance, and instance(alias) builds a fresh copy for each alias used in a query.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.util.LinkTable;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * @see InstalledCompToInstalledCompLink
 */
public class InstalledCompToInstalledCompLinkTable extends LinkTable
{
    public final transient IDColumn ParentID = new IDColumn(this,"ParentID");
	public final transient IDColumn ChildID = new IDColumn(this,"ChildID");

	/**
	 * Built through the private constructor, so its alias is null.
	 */
	public static final InstalledCompToInstalledCompLinkTable DEFAULT = new InstalledCompToInstalledCompLinkTable();

	public Class getJavaClass()
	{
		return InstalledCompToInstalledCompLink.class;
	}

	public IDColumn cChildID()
	{
		return ChildID;
	}

	public IDColumn cParentID()
	{
		return ParentID;
	}

	public InstalledCompToInstalledCompLinkTable(String alias)
	{
		super(alias);

		// The column fields are already set here, because field initializers run after
		// super(alias) returns and before this body.
		addColumn(ParentID);
		addColumn(ChildID);
    }

	private InstalledCompToInstalledCompLinkTable()
	{
		this(null);
	}

	public InstalledCompToInstalledCompLink retrieveObject(ResultSet inRS)
		throws ClassMapException,
			   SQLException
    {
		return (InstalledCompToInstalledCompLink) retrieveObjectFrom(inRS);
    }

	public Table instance()
	{
		return DEFAULT;
	}

	public Table instance(String alias)
	{
		return new InstalledCompToInstalledCompLinkTable(alias);
	}
}
