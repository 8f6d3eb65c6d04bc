/*
 * Maps PersistentParentChildGroup to a table with two ID columns, Parent and Child, matching that
 * class's PARENT and CHILD property constants. Rows are read back through retrieveObject.
 * instance() returns the shared DEFAULT, and instance(String) builds a fresh table under the given
 * name with its own column objects.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A table definition class for PersistentParentChildGroup.
 */
public class PersistentParentChildGroupTable extends Table {
    private static final long serialVersionUID = -3970595500061279149L;

    public PersistentParentChildGroup retrieveObject( ResultSet inRS ) throws ClassMapException, SQLException {
        return (PersistentParentChildGroup) retrieveObjectFrom( inRS );
    }

    public final transient IDColumn Parent = new IDColumn(this, "Parent");
    public IDColumn cParent() {
        return Parent;
    }

    public final transient IDColumn Child = new IDColumn(this, "Child");
    public IDColumn cChild() {
        return Child;
    }
    public Class getJavaClass() {
        return PersistentParentChildGroup.class;
    }

    
	public static final PersistentParentChildGroupTable DEFAULT = new PersistentParentChildGroupTable();

    public com.ellebex.rolloutexpress.persist.query.builder.Table instance(String inName) {
        return new PersistentParentChildGroupTable(inName);
    }

    public com.ellebex.rolloutexpress.persist.query.builder.Table instance() {
        return DEFAULT;
    }

	/**
	 * The field initialisers for Parent and Child run after super(inName) and before these calls,
	 * so both registered columns already exist and point at this table.
	 */
	public PersistentParentChildGroupTable(String inName) {
		super(inName);

		addColumn(Parent);
		addColumn(Child);
    }

    private PersistentParentChildGroupTable() {
        this(null);
    }
}
