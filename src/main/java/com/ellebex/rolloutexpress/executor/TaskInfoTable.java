/*
 * Describes the task info table to the query builder, so queries can select, filter on and join
 * its fourteen columns, and a result row can be read back as a TaskInfo. Each instance owns its
 * own column objects, created by the field initializers with the instance as their table. The
 * alias constructor then registers them in a set order. The shared DEFAULT has a null alias, while
 * instance(String) builds an aliased copy, such as the "ti" table that TaskHostStatusBean joins to
 * target status.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn;
import com.ellebex.rolloutexpress.persist.query.builder.DateColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Query-builder view of the task info table. Each column field is also passed to addColumn in the
 * constructor, in a fixed order.
 */
public class TaskInfoTable extends Table {
    private static final long serialVersionUID = 8323729220356531708L;

    /**
     * Each column is built with this table as owner and the given column name. Because the fields
     * are transient, Java serialization of the table leaves them out.
     */
    public final transient BooleanColumn PreflightFailed =
        new BooleanColumn(this, "PreflightFailed");

    public final transient DateColumn TaskStart =
        new DateColumn(this, "TaskStart");

    public final transient StringColumn RunLevelAsString =
        new StringColumn(this, "RunLevelAsString");

    public final transient IDColumn PlanID =
        new IDColumn(this, "PlanID");

    public final transient DateColumn TaskComplete =
        new DateColumn(this, "TaskComplete");

    public final transient IntColumn PlanThrottle =
        new IntColumn(this, "PlanThrottle");

    public final transient IntColumn ErrorCount =
        new IntColumn(this, "ErrorCount");

    public final transient StringColumn TaskStatusAsString =
        new StringColumn(this, "TaskStatusAsString");

    public final transient IntColumn PlanTimeoutSecs =
        new IntColumn(this, "PlanTimeoutSecs");

    public final transient IDColumn RoxUser =
        new IDColumn(this, "RoxUser");

    public final transient BooleanColumn DetailedPreflight =
        new BooleanColumn(this, "DetailedPreflight");

    public final transient IntColumn WarningCount =
        new IntColumn(this, "WarningCount");

    public final transient BooleanColumn AbortRequested =
        new BooleanColumn(this, "AbortRequested");

    public final transient IntColumn NativeCallTimeoutSecs =
        new IntColumn(this, "NativeCallTimeoutSecs");

    /**
     * Shared instance with a null alias, returned by instance().
     */
    public static final TaskInfoTable DEFAULT = new TaskInfoTable();

    /**
     * Reports TaskInfo as this table's Java class, the same type that retrieveObject casts its
     * result to.
     */
    public Class getJavaClass () {
        return TaskInfo.class;
    }

    /**
     * Each cX accessor returns the matching public column field, so callers can use either form
     * and get the same object.
     */
    public BooleanColumn cPreflightFailed() {
        return PreflightFailed;
    }

    public DateColumn cTaskStart() {
        return TaskStart;
    }

    public StringColumn cRunLevelAsString() {
        return RunLevelAsString;
    }

    public IDColumn cPlanID() {
        return PlanID;
    }

    public DateColumn cTaskComplete() {
        return TaskComplete;
    }

    public IntColumn cPlanThrottle() {
        return PlanThrottle;
    }

    public IntColumn cErrorCount() {
        return ErrorCount;
    }

    public StringColumn cTaskStatusAsString() {
        return TaskStatusAsString;
    }

    public IntColumn cPlanTimeoutSecs() {
        return PlanTimeoutSecs;
    }

    public IDColumn cRoxUser() {
        return RoxUser;
    }

    public BooleanColumn cDetailedPreflight() {
        return DetailedPreflight;
    }

    public IntColumn cWarningCount() {
        return WarningCount;
    }

    public BooleanColumn cAbortRequested() {
        return AbortRequested;
    }

    public IntColumn cNativeCallTimeoutSecs() {
        return NativeCallTimeoutSecs;
    }


/**
 * The alias names the table in queries, as "ti" does in TaskHostStatusBean's join.
 */
public TaskInfoTable( String  aliasName )
    {
        // Java runs the field initializers after super(aliasName) returns and before the addColumn
        // calls, so every column below is already built when it is registered.
        super( aliasName );

        // Registration follows the field declaration order; a new column needs both a field and an
        // addColumn line here.
        addColumn( PreflightFailed );
        addColumn( TaskStart );
        addColumn( RunLevelAsString );
        addColumn( PlanID );
        addColumn( TaskComplete );
        addColumn( PlanThrottle );
        addColumn( ErrorCount );
        addColumn( TaskStatusAsString );
        addColumn( PlanTimeoutSecs );
        addColumn( RoxUser );
        addColumn( DetailedPreflight );
        addColumn( WarningCount );
        addColumn( AbortRequested );
        addColumn( NativeCallTimeoutSecs );
    }

    /**
     * Used by the DEFAULT initializer to build the shared table with a null alias.
     */
    private TaskInfoTable()
    {
        this( null );
    }

    /**
     * TaskHostStatusBean's row processor calls this once per joined row to build the TaskInfo for
     * each bean.
     */
    public TaskInfo retrieveObject( ResultSet inRS )
        throws ClassMapException, SQLException
    {
        return (TaskInfo )retrieveObjectFrom( inRS );
    }

    public Table instance ()
    {
        // Returns the shared DEFAULT rather than a new table.
        return DEFAULT;
    }

    /**
     * Each call builds a fresh table with its own columns, so tables with different aliases in one
     * query never share column objects.
     */
    public Table instance ( String aliasName )
    {
        return new TaskInfoTable( aliasName );
    }

}
