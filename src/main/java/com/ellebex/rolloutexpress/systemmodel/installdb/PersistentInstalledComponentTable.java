/*
 * Describes the SQL table that PersistentInstalledComponent is mapped to, with one column object
 * per stored field. Each column is created in a field initializer and bound to its owning table,
 * and the constructor then registers every column with the base Table. The shared DEFAULT instance
 * has no alias, while instance(alias) builds a fresh aliased copy so a query can refer to the
 * table under a name of its own. retrieveObject turns one result-set row into a
 * PersistentInstalledComponent through the base mapping.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.DateColumn;
import com.ellebex.rolloutexpress.persist.query.builder.EnumColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * SQL table representation of persistent object PersistentInstalledComponent
 */
public class PersistentInstalledComponentTable extends Table {
    /**
     * Fixes the serialized form's version so instances stay readable while the class is unchanged.
     */
    private static final long serialVersionUID = -324848985799156972L;

    /**
     * Columns are transient, so Java serialization of a table does not write them; each instance
     * builds its own set when it is constructed.
     */
    public final transient IDColumn 
        VariableSettingsID = new IDColumn(this, "VariableSettingsID");
    public final transient StringColumn 
        InstallBlockName = new StringColumn(this, "InstallBlockName");
    public final transient IDColumn 
        TaskID = new IDColumn(this, "TaskID");
    public final transient IDColumn 
        ParentContainerID = new IDColumn(this, "ParentContainerID");
    public final transient IDColumn 
        RootContainerID = new IDColumn(this, "RootContainerID");
    public final transient DateColumn 
        UninstallDate = new DateColumn(this, "UninstallDate");
    public final transient IDColumn 
        PlanID = new IDColumn(this, "PlanID");
    public final transient IDColumn 
        ComponentID = new IDColumn(this, "ComponentID");
    public final transient StringColumn 
        ParentContainerRefName = new StringColumn(this, "ParentContainerRefName");
    public final transient StringColumn 
        InstallPath = new StringColumn(this, "InstallPath");
    public final transient IDColumn 
        ReachableContainerID = new IDColumn(this, "ReachableContainerID");
    public final transient DateColumn 
        InstallDate = new DateColumn(this, "InstallDate");
    public final transient EnumColumn 
        InstallStatus = new EnumColumn(this, "InstallStatus");
    public final transient IDColumn 
        TargetID = new IDColumn(this, "TargetID");
 
    
    /**
     * A single unaliased table shared by every caller of DEFAULT and instance(); queries that need
     * their own alias go through instance(alias).
     */
    public static final PersistentInstalledComponentTable DEFAULT =
        new PersistentInstalledComponentTable();

    /**
     * Tells the base mapping which class a row becomes, which is what makes the cast in
     * retrieveObject hold.
     */
    public Class getJavaClass() {
        return PersistentInstalledComponent.class;
    }
    /**
     * The c-accessors hand back the same column objects as the public fields.
     */
    public IDColumn cVariableSettingsID() {
        return VariableSettingsID;
    }
    public StringColumn cInstallBlockName() {
        return InstallBlockName;
    }
    public IDColumn cTaskID() {
        return TaskID;
    }
    public IDColumn cParentContainerID() {
        return ParentContainerID;
    }
    public IDColumn cRootContainerID() {
        return RootContainerID;
    }
    public DateColumn cUninstallDate() {
        return UninstallDate;
    }
    public IDColumn cPlanID() {
        return PlanID;
    }
    public IDColumn cComponentID() {
        return ComponentID;
    }
    public StringColumn cParentContainerRefName() {
        return ParentContainerRefName;
    }
    public StringColumn cInstallPath() {
        return InstallPath;
    }
    public IDColumn cReachableContainerID() {
        return ReachableContainerID;
    }
    public DateColumn cInstallDate() {
        return InstallDate;
    }
    public EnumColumn cInstallStatus() {
        return InstallStatus;
    }
    public IDColumn cTargetID() {
        return TargetID;
    }
    
    /** Constructs a new Table with the specified alias. */
    public PersistentInstalledComponentTable(String alias) {
        super(alias);
        // Field initializers run before this constructor body, so every column exists by the time
        // it is registered here.
        addColumn(VariableSettingsID);
        addColumn(InstallBlockName);
        addColumn(TaskID);
        addColumn(ParentContainerID);
        addColumn(RootContainerID);
        addColumn(UninstallDate);
        addColumn(PlanID);
        addColumn(ComponentID);
        addColumn(ParentContainerRefName);
        addColumn(InstallPath);
        addColumn(ReachableContainerID);
        addColumn(InstallDate);
        addColumn(InstallStatus);
        addColumn(TargetID);
    }
    /** Constructs the default Table without an alias. */
    private PersistentInstalledComponentTable() {
        // A null alias is the unaliased form the DEFAULT instance uses.
        this(null);
    }

    /**
     * Retrieve a PersistentInstalledComponent object from the specified result set.
     *
     * @param   inRS  The result set to retrieve from.
     * @throws  ClassMapException if an error occurs instantiating the object.
     * @throws  SQLException if an error occurs retrieving a column value.
     */
    public PersistentInstalledComponent retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
    {
        // The base class builds the object named by getJavaClass, so the cast to
        // PersistentInstalledComponent matches.
        return (PersistentInstalledComponent) retrieveObjectFrom(inRS);
    }


    public Table instance() {
        return DEFAULT;
    }

    public Table instance(String alias) {
        // Each call returns a new table object; unlike instance(), it is never shared.
        return new PersistentInstalledComponentTable(alias);
    }
}
