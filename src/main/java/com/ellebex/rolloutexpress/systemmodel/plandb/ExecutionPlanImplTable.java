/*
 * Defines the database table for ExecutionPlanImpl: five columns on top of those from
 * VersionedTable (path ID, description, plugin ID, body XML and name) and the mapping of
 * result-set rows back to ExecutionPlanImpl objects. DEFAULT is a shared instance with no alias,
 * and instance(alias) builds a new aliased table for queries that need one.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StandardObjectTable;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.VersionedTable;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderObjectTable;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * ExecutionPlanImplTable
 * -------------
 * This class represents the data definition of the ExecutionPlanImpl class.
 *
 * @see ExecutionPlanImpl
 */
public class ExecutionPlanImplTable extends VersionedTable implements StandardObjectTable, FolderObjectTable
{
	private static final long serialVersionUID = -1345728560896906524L;

	/**
	 * Columns are instance fields bound to their own table, so each aliased table has its own set;
	 * the constructor registers them with addColumn.
	 */
	public       final transient IDColumn                  PathID                    = new IDColumn(                  this, "PathID"                    );
	public       final transient StringColumn              Description               = new StringColumn(              this, "Description"               );
	public       final transient IDColumn                  PluginID                  = new IDColumn(                  this, "PluginID"                  );
	public       final transient StringColumn              BodyXML                   = new StringColumn(              this, "BodyXML"                   );
	public       final transient StringColumn              Name                      = new StringColumn(              this, "Name"                      );

	/**
	 * Built through the private constructor with a null alias; instance() returns this shared
	 * object instead of a new one.
	 */
	public static final           ExecutionPlanImplTable   DEFAULT                   = new ExecutionPlanImplTable();

	//-- Java class --------------------------------------------------------------------
	@Override
    public Class getJavaClass()
	{
		return ExecutionPlanImpl.class;
	}
	
	//-- Column accessors --------------------------------------------------------------
    public IDColumn                  cPathID                   () { return PathID;                   }
    public StringColumn              cDescription              () { return Description;              }
    public IDColumn                  cPluginID                 () { return PluginID;                 }
    public StringColumn              cBodyXML                  () { return BodyXML;                  }
    public StringColumn              cName                     () { return Name;                     }


	//-- Constructors ------------------------------------------------------------------

	public ExecutionPlanImplTable (String alias)
	{
		// Field initializers run after super returns and before the addColumn calls, so every
		// column already exists when it is registered.
		super(alias);

		addColumn(PathID);
		addColumn(Description);
		addColumn(PluginID);
		addColumn(BodyXML);
		addColumn(Name);
	}

	private ExecutionPlanImplTable ()
	{
		this(null);
	}

	//-- Public methods ----------------------------------------------------------------
    public ExecutionPlanImpl retrieveObject (ResultSet inRS)
	throws ClassMapException, SQLException
	{
		// Builds the object from the result set's current row and casts it to ExecutionPlanImpl,
		// the class getJavaClass reports.
		return (ExecutionPlanImpl)retrieveObjectFrom(inRS);
	}

	//-- Table operations --------------------------------------------------------------
	@Override
    public Table instance ()
	{
		return DEFAULT;
	}

	@Override
    public Table instance (String alias)
	{
		// Each call returns a new table with the given alias and its own column objects.
		return new ExecutionPlanImplTable(alias);
	}
}
