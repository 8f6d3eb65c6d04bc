/*
 * Describes the table that holds SubplanInfo rows. Each instance binds six typed columns to
 * itself, a shared DEFAULT table serves unaliased use, and retrieveObject turns the current
 * ResultSet row into a SubplanInfo.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A table that all subplan info will be stored in for a install trial.
 *
 */
public class SubplanInfoTable extends Table {
    /**
     * The column fields below are transient, so Java serialization skips them.
     */
    private static final long serialVersionUID = -4123444724737401603L;

    public final transient StringColumn SubplanName =
        new StringColumn(this, "SubplanName");
    public final transient IntColumn SubplanIndex =
        new IntColumn(this, "SubplanIndex");
    public final transient IDColumn TaskID =
        new IDColumn(this, "TaskID");
    public final transient IDColumn SubplanID =
        new IDColumn(this, "SubplanID");
    public final transient IDColumn GeneratedVariableSettingsIDs =
        new IDColumn(this, "GeneratedVariableSettingsIDs");
    public final transient IDColumn ComponentIDs =
        new IDColumn(this, "ComponentIDs");
    public static final SubplanInfoTable DEFAULT =
        new SubplanInfoTable();
    public Class getJavaClass() {
        return SubplanInfo.class;
    }
    /**
     * These c-prefixed accessors return the same column objects as the public fields.
     */
    public StringColumn cSubplanName() {
        return SubplanName;
    }
    public IntColumn cSubplanIndex() {
        return SubplanIndex;
    }
    public IDColumn cTaskID() {
        return TaskID;
    }
    public IDColumn cSubplanID() {
        return SubplanID;
    }
    public IDColumn cGeneratedVariableSettingsIDs() {
        return GeneratedVariableSettingsIDs;
    }
    public IDColumn cComponentIDs() {
        return ComponentIDs;
    }
    /**
     * Registers the columns in this fixed order. DEFAULT passes a null alias.
     */
    public SubplanInfoTable(String alias) {
        super(alias);
        // Field initializers run after super(alias) returns and before this body, so each column
        // already exists and belongs to this table when it is added.
        addColumn(SubplanName);
        addColumn(SubplanIndex);
        addColumn(TaskID);
        addColumn(SubplanID);
        addColumn(GeneratedVariableSettingsIDs);
        addColumn(ComponentIDs);
    }
    private SubplanInfoTable() {
        this(null);
    }
    public SubplanInfo retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException {
        // The cast expects the inherited retrieveObjectFrom to build an instance of the class that
        // getJavaClass reports, SubplanInfo.
        return (SubplanInfo) retrieveObjectFrom(inRS);
    }
    /**
     * Always returns the shared unaliased DEFAULT, while instance(String) builds a new table on
     * each call.
     */
    public Table instance() {
        return DEFAULT;
    }
    public Table instance(String alias) {
        // Field initializers run again for each new instance, so every aliased copy gets its own
        // column objects bound to that copy.
        return new SubplanInfoTable(alias);
    }
}
