/*
 * Describes the table of ROXEventFactory rows for a query builder. Each persisted field gets a
 * typed column object bound to this table, and a row can be read back from a JDBC ResultSet as a
 * ROXEventFactory. The constructor hands the schema name to Table, builds every column with this
 * table as owner, then registers them with addColumn. Callers reach columns through the public
 * fields or the matching c-prefixed accessors, which return the same objects. A shared DEFAULT
 * instance has no schema name, while instance(String) makes a fresh table for each schema.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn;
import com.ellebex.rolloutexpress.persist.query.builder.DateColumn;
import com.ellebex.rolloutexpress.persist.query.builder.DoubleColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Query-builder table for ROXEventFactory rows, with one typed column object per persisted field
 * of the event.
 */
public class ROXEventFactoryTable extends Table {
    /**
     * A fixed serialVersionUID keeps serialized tables readable across recompiles, as long as the
     * class's serial form stays compatible.
     */
    private static final long serialVersionUID = -7869637127399461088L;

    /**
     * Columns are final and transient, so they are never serialized and are rebuilt by the
     * constructor of each table instance.
     */
    public final transient StringColumn StepID;
    public final transient StringColumn Message;
    /**
     * PercentDone is the only column that holds a fractional number.
     */
    public final transient DoubleColumn PercentDone;
    public final transient StringColumn EventType;
    public final transient DateColumn Date;
    public final transient IntColumn Map;
    public final transient StringColumn SubsystemName;
    public final transient StringColumn Username;
    public final transient StringColumn NodeType;
    public final transient StringColumn InstalledResourceID;
    public final transient BooleanColumn Mappable;
    public final transient IntColumn HostMap;
    public final transient IntColumn Type;
    public final transient BooleanColumn Skipped;
    public final transient StringColumn ExceptionDescription;
    public final transient StringColumn Hostname;
    public final transient IntColumn SubPlanIndex;
    public final transient StringColumn HostIP;
    public final transient StringColumn DifferenceID;
    public final transient StringColumn DifferenceJobID;
    public final transient StringColumn InstalledComponentID;
    public final transient StringColumn TaskID;
    public final transient StringColumn UserID;
    public final transient StringColumn ControlServiceName;
    public final transient StringColumn HostID;
    public final transient StringColumn Path;
    public final transient StringColumn TargetID;
    public final transient BooleanColumn Handled;
    public final transient BooleanColumn IsPreflight;
    public final transient StringColumn DifferenceSettingsID;
    public final transient StringColumn PlanID;
    public final transient IntColumn SeverityCode;
    /**
     * Names ROXEventFactory as the class these rows map to. retrieveObject below casts to this
     * same type, so the two must change together.
     */
    public Class getJavaClass() {
        return ROXEventFactory.class;
    }
    /**
     * Each accessor returns the column object fixed at construction, so repeated calls on one
     * table yield the same instance. Tables made by instance(String) hold their own separate
     * column objects.
     */
    public StringColumn cStepID() {
        return StepID;
    }
    public StringColumn cMessage() {
        return Message;
    }
    public DoubleColumn cPercentDone() {
        return PercentDone;
    }
    public StringColumn cEventType() {
        return EventType;
    }
    public DateColumn cDate() {
        return Date;
    }
    public IntColumn cMap() {
        return Map;
    }
    public StringColumn cSubsystemName() {
        return SubsystemName;
    }
    public StringColumn cUsername() {
        return Username;
    }
    public StringColumn cNodeType() {
        return NodeType;
    }
    public StringColumn cInstalledResourceID() {
        return InstalledResourceID;
    }
    public BooleanColumn cMappable() {
        return Mappable;
    }
    public IntColumn cHostMap() {
        return HostMap;
    }
    public IntColumn cType() {
        return Type;
    }
    public BooleanColumn cSkipped() {
        return Skipped;
    }
    public StringColumn cExceptionDescription() {
        return ExceptionDescription;
    }
    public StringColumn cHostname() {
        return Hostname;
    }
    public IntColumn cSubPlanIndex() {
        return SubPlanIndex;
    }
    public StringColumn cHostIP() {
        return HostIP;
    }
    public StringColumn cDifferenceID() {
        return DifferenceID;
    }
    public StringColumn cDifferenceJobID() {
        return DifferenceJobID;
    }
    public StringColumn cInstalledComponentID() {
        return InstalledComponentID;
    }
    public StringColumn cTaskID() {
        return TaskID;
    }
    public StringColumn cUserID() {
        return UserID;
    }
    public StringColumn cControlServiceName() {
        return ControlServiceName;
    }
    public StringColumn cHostID() {
        return HostID;
    }
    public StringColumn cPath() {
        return Path;
    }
    public StringColumn cTargetID() {
        return TargetID;
    }
    public BooleanColumn cHandled() {
        return Handled;
    }
    public BooleanColumn cIsPreflight() {
        return IsPreflight;
    }
    public StringColumn cDifferenceSettingsID() {
        return DifferenceSettingsID;
    }
    public StringColumn cPlanID() {
        return PlanID;
    }
    public IntColumn cSeverityCode() {
        return SeverityCode;
    }
    /**
     * Adding a field takes two steps: construct its column below, then register it with addColumn.
     * A column that is built but never added is not part of the table's column list.
     */
    public ROXEventFactoryTable(final String schemaName) {
        // Table is set up first, since every column built next receives this table as its owner.
        super(schemaName);
        // Each column takes this table as its owner and the column name as a string. The Java
        // field names match these strings.
        this.StepID = new StringColumn(this, "StepID");
        // Column names are passed as string literals, so renaming a Java field does not rename its
        // column. The string must keep matching the stored column.
        this.Message = new StringColumn(this, "Message");
        // PercentDone is held as a double. The flags Mappable, Skipped, Handled and IsPreflight
        // use BooleanColumn instead.
        this.PercentDone = new DoubleColumn(this, "PercentDone");
        this.EventType = new StringColumn(this, "EventType");
        this.Date = new DateColumn(this, "Date");
        // Map, HostMap, Type, SubPlanIndex and SeverityCode are the integer columns.
        this.Map = new IntColumn(this, "Map");
        this.SubsystemName = new StringColumn(this, "SubsystemName");
        this.Username = new StringColumn(this, "Username");
        this.NodeType = new StringColumn(this, "NodeType");
        this.InstalledResourceID = new StringColumn(this, "InstalledResourceID");
        this.Mappable = new BooleanColumn(this, "Mappable");
        this.HostMap = new IntColumn(this, "HostMap");
        this.Type = new IntColumn(this, "Type");
        this.Skipped = new BooleanColumn(this, "Skipped");
        this.ExceptionDescription = new StringColumn(this, "ExceptionDescription");
        this.Hostname = new StringColumn(this, "Hostname");
        this.SubPlanIndex = new IntColumn(this, "SubPlanIndex");
        this.HostIP = new StringColumn(this, "HostIP");
        this.DifferenceID = new StringColumn(this, "DifferenceID");
        this.DifferenceJobID = new StringColumn(this, "DifferenceJobID");
        this.InstalledComponentID = new StringColumn(this, "InstalledComponentID");
        this.TaskID = new StringColumn(this, "TaskID");
        this.UserID = new StringColumn(this, "UserID");
        this.ControlServiceName = new StringColumn(this, "ControlServiceName");
        this.HostID = new StringColumn(this, "HostID");
        this.Path = new StringColumn(this, "Path");
        this.TargetID = new StringColumn(this, "TargetID");
        this.Handled = new BooleanColumn(this, "Handled");
        this.IsPreflight = new BooleanColumn(this, "IsPreflight");
        this.DifferenceSettingsID = new StringColumn(this, "DifferenceSettingsID");
        this.PlanID = new StringColumn(this, "PlanID");
        this.SeverityCode = new IntColumn(this, "SeverityCode");
        // Columns are registered only after all of them exist, in the same order in which they
        // were declared.
        this.addColumn(this.StepID);
        this.addColumn(this.Message);
        this.addColumn(this.PercentDone);
        this.addColumn(this.EventType);
        this.addColumn(this.Date);
        this.addColumn(this.Map);
        this.addColumn(this.SubsystemName);
        this.addColumn(this.Username);
        this.addColumn(this.NodeType);
        this.addColumn(this.InstalledResourceID);
        this.addColumn(this.Mappable);
        this.addColumn(this.HostMap);
        this.addColumn(this.Type);
        this.addColumn(this.Skipped);
        this.addColumn(this.ExceptionDescription);
        this.addColumn(this.Hostname);
        this.addColumn(this.SubPlanIndex);
        this.addColumn(this.HostIP);
        this.addColumn(this.DifferenceID);
        this.addColumn(this.DifferenceJobID);
        this.addColumn(this.InstalledComponentID);
        this.addColumn(this.TaskID);
        this.addColumn(this.UserID);
        this.addColumn(this.ControlServiceName);
        this.addColumn(this.HostID);
        this.addColumn(this.Path);
        this.addColumn(this.TargetID);
        this.addColumn(this.Handled);
        this.addColumn(this.IsPreflight);
        this.addColumn(this.DifferenceSettingsID);
        this.addColumn(this.PlanID);
        // SeverityCode closes both the build sequence and the register sequence, so the two stay
        // in the same order. A new column belongs at the end of each.
        this.addColumn(this.SeverityCode);
    }
    /**
     * Used only to build DEFAULT, which has a null schema name.
     */
    private ROXEventFactoryTable() {
        // The null flows to Table through the public constructor, so DEFAULT gets exactly the same
        // columns as a table built for a named schema.
        this((String)null);
    }
    /**
     * The cast fails with ClassCastException if the mapped row is not a ROXEventFactory.
     */
    public ROXEventFactory retrieveObject(final ResultSet inRS) throws ClassMapException, SQLException {
        // ClassMapException and SQLException from the inherited mapping reach the caller
        // unchanged. This method adds only the narrowing cast.
        return (ROXEventFactory)this.retrieveObjectFrom(inRS);
    }
    /**
     * Returns the shared schema-less DEFAULT instance, not a new table.
     */
    public Table instance() {
        // Every call returns one object, so any state a caller changes on it is seen by all other
        // users of DEFAULT.
        return ROXEventFactoryTable.DEFAULT;
    }
    /**
     * Builds a new table on every call, so each schema name gets its own set of column objects.
     */
    public Table instance(final String schemaName) {
        // Passing null yields a table with the same columns as DEFAULT but a distinct object, so
        // an identity check against DEFAULT fails.
        return new ROXEventFactoryTable(schemaName);
    }
    /**
     * Built when the class initialises. The constructor reads no static field, so declaring this
     * last causes no ordering problem.
     */
    public static final ROXEventFactoryTable DEFAULT = new ROXEventFactoryTable();
}
