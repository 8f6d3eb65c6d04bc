/*
 * Maps PersistentPermissionData to a table of three string columns, Name, ClassName and Actions,
 * named like its NAME, CLASS_NAME and ACTIONS property constants. These mirror the fields that
 * class copies to and from PermissionData. Rows become PersistentPermissionData through
 * retrieveObject, instance() returns DEFAULT, which is built with a null name, and
 * instance(String) creates a separately named table.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A table definition class for PersistentPermissionData.
 */
public class PersistentPermissionDataTable extends Table {
    private static final long serialVersionUID = 8195567681726411168L;

    /**
     * Null passes through the cast, and an object of another class throws ClassCastException.
     */
    public PersistentPermissionData retrieveObject( ResultSet inRS ) throws ClassMapException, SQLException {
        return (PersistentPermissionData) retrieveObjectFrom( inRS );
    }

    public final transient StringColumn Name = new StringColumn(this, "Name");
    public StringColumn cName() {
        return Name;
    }

    public final transient StringColumn ClassName = new StringColumn(this, "ClassName");
    public StringColumn cClassName() {
        return ClassName;
    }

    public final transient StringColumn Actions = new StringColumn(this, "Actions");
    public StringColumn cActions() {
        return Actions;
    }
    /**
     * Returns the same class that retrieveObject casts to, so the two must be changed together.
     */
    public Class getJavaClass() {
        return PersistentPermissionData.class;
    }

    
	public static final PersistentPermissionDataTable DEFAULT = new PersistentPermissionDataTable();

    public com.ellebex.rolloutexpress.persist.query.builder.Table instance(String inName) {
        return new PersistentPermissionDataTable(inName);
    }

    public com.ellebex.rolloutexpress.persist.query.builder.Table instance() {
        return DEFAULT;
    }

	public PersistentPermissionDataTable(String inName) {
		super(inName);

		addColumn(Name);
		addColumn(ClassName);
		addColumn(Actions);
    }

    private PersistentPermissionDataTable() {
        this(null);
    }
}
