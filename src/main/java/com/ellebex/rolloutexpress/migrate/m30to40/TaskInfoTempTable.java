/*
 * Describes the RT_TASK_INFO table to the query builder for the 3.0-to-4.0 migration. Each column
 * is a field holding an anonymous column subclass that maps a property name to a database column
 * name, and the constructor registers those fields on the table. Callers reach the table either
 * through the shared DEFAULT instance or through instance(alias), which builds a separately
 * aliased copy.
 */
package com.ellebex.rolloutexpress.migrate.m30to40;

import com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

/**
 * This class manages the RT_TASK_INFO temporary table, which holds
 * task information during database migration.
 */
public class TaskInfoTempTable extends Table {
	
    /**
     * The column fields are initialized after super(pAliasName) returns and before this body runs,
     * so every addColumn call receives a fully built column; columns are registered in the order
     * of these calls.
     */
    public TaskInfoTempTable(String pAliasName) {
        super(pAliasName);
		addColumn(TaskID);
		addColumn(PreflightFailed);
		addColumn(TaskStartID);
		addColumn(RunLevelAsString);
		addColumn(PlanID);
		addColumn(TaskCompleteID);
		addColumn(PlanThrottle);
		addColumn(ErrorCount);
		addColumn(TaskStatusAsString);
		addColumn(PlanTimeoutSecs);
		addColumn(RoxUser);
		addColumn(DetailedPreflight);
		addColumn(WarningCount);
		addColumn(AbortRequested);
		addColumn(NativeCallTimeoutSecs);	
		addColumn(TargetStatus);
		addColumn(SubPlanInfo);
    }

    /**
     * Used only to build DEFAULT, which therefore carries a null alias.
     */
    private TaskInfoTempTable() {
        this(null);
    }

    public static final TaskInfoTempTable DEFAULT = new TaskInfoTempTable();

    /**
     * Returns the one shared instance rather than a new one, so all callers see the same column
     * objects.
     */
    public Table instance() {
        return DEFAULT;
    }

    /**
     * Each call builds a fresh table whose column objects are bound to the given alias.
     */
    public Table instance(String pAliasName) {
        return new TaskInfoTempTable(pAliasName);
    }

    /**
     * The three permission hooks have empty bodies, so reads, writes and deletes on this table
     * pass with no check and no exception.
     */
    public void checkReadPermission() {
    }

    public void checkWritePermission() {
    }

    public void checkDeletePermission() {
    }

    public String getTableName() {
        return "RT_TASK_INFO";
    }

	/**
	 * No Java class is mapped to rows of this table, so callers get null.
	 */
	public Class getJavaClass() {
		return null;
	}

	/**
	 * The string passed to the constructor is the property name, while getColumnName supplies the
	 * database column, so the TaskID property is stored in OBJECTID.
	 */
	public final transient StringColumn TaskID =
		new StringColumn(this, "TaskID") {
		public String getColumnName() {
			return "OBJECTID";
		}
	};

	public final transient BooleanColumn PreflightFailed =
		new BooleanColumn(this, "PreflightFailed") {
		public String getColumnName() {
			return "C_PREFLIGHTFAILED";
		}
	};
	
	public final transient StringColumn TaskStartID =
		new StringColumn(this, "TaskStartID") {
		public String getColumnName() {
			return "C_TASKSTART_ID";
		}
	};

	/**
	 * Run level and task status are kept as strings, in C_RUN_LEVEL and in C_STATUS further down.
	 */
	public final transient StringColumn RunLevelAsString =
		new StringColumn(this, "RunLevelAsString") {
		public String getColumnName() {
			return "C_RUN_LEVEL"; 
		}
	};

	public final transient StringColumn PlanID =
		new StringColumn(this, "PlanID") {
		public String getColumnName() {
			return "C_PLAN_ID";
		}
	};

	public final transient StringColumn TaskCompleteID =
		new StringColumn(this, "TaskCompleteID") {
		public String getColumnName() {
			return "C_TASKCOMPLETE_ID";
		}
	};
	
	public final transient IntColumn PlanThrottle =
		new IntColumn(this, "PlanThrottle") {
		public String getColumnName() {
			return "C_PLAN_THROTTLE";
		}
	};

	public final transient IntColumn ErrorCount =
		new IntColumn(this, "ErrorCount") {
		public String getColumnName() {
			return "C_ERRORCOUNT";
		}
	};
	
	public final transient StringColumn TaskStatusAsString =
		new StringColumn(this, "TaskStatusAsString") {
		public String getColumnName() {
			return "C_STATUS"; 
		}
	};
	
	public final transient IntColumn PlanTimeoutSecs =
		new IntColumn(this, "PlanTimeoutSecs") {
		public String getColumnName() {
			return "C_PLAN_TIMEOUT";
		}
	};
	
	public final transient StringColumn RoxUser =
		new StringColumn(this, "RoxUser") {
		public String getColumnName() {
			return "C_ROX_USER";
		}
	};

	public final transient BooleanColumn DetailedPreflight =
		new BooleanColumn(this, "DetailedPreflight") {
		public String getColumnName() {
			return "C_DETAILED_PREFLIGHT";
		}
	};
	
	public final transient IntColumn WarningCount =
		new IntColumn(this, "WarningCount") {
		public String getColumnName() {
			return "C_WARNINGCOUNT";
		}
	};

	public final transient BooleanColumn AbortRequested =
		new BooleanColumn(this, "AbortRequested") {
		public String getColumnName() {
			return "C_ABORTREQUESTED";
		}
	};

	public final transient IntColumn NativeCallTimeoutSecs =
		new IntColumn(this, "NativeCallTimeoutSecs") {
		public String getColumnName() {
			return "C_NATIVE_CALL_TIMEOUT";
		}
	};

	/**
	 * The property name and column name differ here: TargetStatus is stored in
	 * C_ALL_TARGETS_STATUS.
	 */
	public final transient StringColumn TargetStatus =
		new StringColumn(this, "TargetStatus") {
		public String getColumnName() {
			return "C_ALL_TARGETS_STATUS"; 
		}
	};

	/**
	 * Like every column field here, this is transient, so Java serialization of the table skips
	 * it.
	 */
	public final transient StringColumn SubPlanInfo =
		new StringColumn(this, "SubPlanInfo") {
		public String getColumnName() {
			return "C_SUBPLAN_INFOS";
		}
	};

}
