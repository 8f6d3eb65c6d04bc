/*
 * Maps TargetStatus to a database table with Status, TaskID and TargetID columns for the query
 * builder. DEFAULT is the shared unaliased instance, and instance(alias) makes aliased copies for
 * queries that need distinct table names.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Describes the data attributes of a TargetStatus.
 *
 */
public class TargetStatusTable extends Table  {

    public final transient IntColumn Status = new IntColumn(this, "Status");
    public final transient IDColumn TaskID = new IDColumn(this, "TaskID");
    public final transient IDColumn TargetID = new IDColumn(this, "TargetID");

    public Class getJavaClass() {
        return TargetStatus.class;
    }

    public IntColumn    cStatus()   { return this.Status; }
    public IDColumn     cTaskID()   { return this.TaskID; }
    public IDColumn     cTargetID() { return this.TargetID; }


    /**
     * Default instance
     */
    public static final TargetStatusTable DEFAULT = new TargetStatusTable();


	public TargetStatusTable(String alias) {
		super(alias);
		// Column fields are initialized before this body runs, so they are non-null when
		// registered here.
		this.addColumn(this.Status);
		this.addColumn(this.TaskID);
		this.addColumn(this.TargetID);
	}

	// Not public
	private TargetStatusTable() {
		 this(null);
	}

	/**
	 * Get a data object from the current position in the result set.
	 */
	public TargetStatus retrieveObject(ResultSet inRS)
			throws ClassMapException, SQLException{
		// Narrows the generic row mapping to TargetStatus, the class that getJavaClass names for
		// this table.
		return (TargetStatus)retrieveObjectFrom(inRS);
	}

	public Table instance() {
		return DEFAULT;
	}

	public Table instance(String alias) {
		// Each call builds a new table, so different aliases never share column objects.
		return new TargetStatusTable(alias);

	}

}
