/*
 * Describes the StepInfo database table for the query builder: typed column objects are declared
 * as fields, registered with the table in the alias constructor, and exposed through accessor
 * methods. A shared DEFAULT instance with no alias serves plain queries, instance(alias) builds
 * aliased copies for complex queries, and retrieveObject turns a result row back into a StepInfo.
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
 * A subclass of Table that represents the structure of our
 * StepInfo table.
 *
 */
public class StepInfoTable extends Table {
	/**
	 * The column fields below are marked transient, so they are excluded from Java serialization
	 * of this table.
	 */
	private static final long serialVersionUID = -2982815922459612212L;

	/**
	 * Each column object is bound to this table instance, and its string argument is the column
	 * name.
	 */
	public final transient IntColumn
		Severity = new IntColumn(this, "Severity"),
		HostStepMap = new IntColumn(this, "HostStepMap"),
		HostsStarted = new IntColumn(this, "HostsStarted"),
		HostsFailed = new IntColumn(this, "HostsFailed"),
		TargetCount = new IntColumn(this, "TargetCount"),
		HostsCompleted = new IntColumn(this, "HostsCompleted"),
		StepMap = new IntColumn(this, "StepMap"),
		StepType = new IntColumn(this, "StepType"),
		NestingLevel = new IntColumn(this, "NestingLevel");

	/**
	 * ID columns hold object identifiers such as the owning task, execution plan, parent step and
	 * target.
	 */
	public final transient IDColumn
		TaskID = new IDColumn(this, "TaskID"),
		ExecutionPlanID = new IDColumn(this, "ExecutionPlanID"),
		ParentStepID = new IDColumn(this, "ParentStepID"),
		TargetID = new IDColumn(this, "TargetID");


	public final transient BooleanColumn
		Skipped = new BooleanColumn(this, "Skipped"),
		Handled = new BooleanColumn(this, "Handled"),
		Mappable = new BooleanColumn(this, "Mappable"),
		MandatoryStep = new BooleanColumn(this, "MandatoryStep");

	public final transient StringColumn
		Label = new StringColumn(this, "Label"),
		Description = new StringColumn(this, "Description"),
		StepStatusAsString = new StringColumn(this, "StepStatusAsString"),
		ExceptionDescription = new StringColumn(this, "ExceptionDescription"),
		RunLevelAsString = new StringColumn(this, "RunLevelAsString");

	public final transient DateColumn
		CompleteDate = new DateColumn(this, "CompleteDate"),
		StartDate = new DateColumn(this, "StartDate");

	
	/**
	 * Built through the private no-argument constructor, so it has a null alias; instance()
	 * returns this same object on every call.
	 */
	public final static StepInfoTable DEFAULT = new StepInfoTable();
	
	/**
	 * The Java class represented by this table.
	 */
	
	public Class getJavaClass() {
		 // Rows of this table correspond to StepInfo objects.
		 return StepInfo.class;
	}


	/**
	 * Each accessor returns the same column object as the matching public field.
	 */
	public IntColumn cSeverity() {
		return Severity;
	}


	public IntColumn cHostStepMap() {
		return HostStepMap;
	}


	public IDColumn cTaskID() {
		return TaskID;
	}


	public BooleanColumn cSkipped() {
		return Skipped;
	}


	public StringColumn cLabel() {
		return Label;
	}


	public IntColumn cHostsStarted() {
		return HostsStarted;
	}


	public StringColumn cDescription() {
		return Description;
	}


	public IntColumn cHostsFailed() {
		return HostsFailed;
	}


	public DateColumn cCompleteDate() {
		return CompleteDate;
	}


	public IntColumn cTargetCount() {
		return TargetCount;
	}


	public BooleanColumn cHandled() {
		return Handled;
	}


	public BooleanColumn cMappable() {
		return Mappable;
	}


	public StringColumn cStepStatusAsString() {
		return StepStatusAsString;
	}


	public IntColumn cHostsCompleted() {
		return HostsCompleted;
	}


	public DateColumn cStartDate() {
		return StartDate;
	}


	public IntColumn cStepMap() {
		return StepMap;
	}


	public IntColumn cStepType() {
		return StepType;
	}


	public IntColumn cNestingLevel() {
		return NestingLevel;
	}


	public StringColumn cExceptionDescription() {
		return ExceptionDescription;
	}


	public BooleanColumn cMandatoryStep() {
		return MandatoryStep;
	}


	public IDColumn cExecutionPlanID() {
		return ExecutionPlanID;
	}


	public StringColumn cRunLevelAsString() {
		return RunLevelAsString;
	}


	public IDColumn cParentStepID() {
		return ParentStepID;
	}


	public IDColumn cTargetID() {
		return TargetID;
	}


	/**
	 * Constructor for an instance of the table that can be used in a complex
	 * query with an alias.
	 */
	public StepInfoTable(String alias) {
		// Field initializers run after super(alias) and before this body, so every column already
		// exists when it is registered; all 24 declared columns are added exactly once.
		super(alias);	
		addColumn(Severity);
		addColumn(HostStepMap);
		addColumn(TaskID);
		addColumn(Skipped);
		addColumn(Label);
		addColumn(HostsStarted);
		addColumn(Description);
		addColumn(HostsFailed);
		addColumn(CompleteDate);
		addColumn(TargetCount);
		addColumn(Handled);
		addColumn(Mappable);
		addColumn(StepStatusAsString);
		addColumn(HostsCompleted);
		addColumn(StartDate);
		addColumn(StepMap);
		addColumn(StepType);
		addColumn(NestingLevel);
		addColumn(ExceptionDescription);
		addColumn(MandatoryStep);
		addColumn(ExecutionPlanID);
		addColumn(RunLevelAsString);
		addColumn(ParentStepID);
		addColumn(TargetID);	
	}
	
	/**
	 * Default constructor
	 */
	private StepInfoTable() {
		// A null alias marks the unaliased table; only DEFAULT is created this way.
		this(null);
	}
	
	public StepInfo retrieveObject(ResultSet inRS)
		throws ClassMapException, SQLException
	{
		// Casts the object the superclass builds from the current row; a row mapping to any other
		// class would throw ClassCastException here.
		return (StepInfo)retrieveObjectFrom(inRS);
	}
	
	public Table instance() {
		// Returns the shared instance rather than a copy, so all callers use its column objects.
		return DEFAULT;
	}

	public Table instance(String alias) {
		// Each call builds a new table with its own column objects, so the same table can appear
		// under two aliases in one query.
		return new StepInfoTable(alias);
	}
}
